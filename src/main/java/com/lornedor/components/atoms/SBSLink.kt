/*
 * A text view that drops to half opacity while pressed and keeps a link URL string set by the
 * caller.
 */
package com.lornedor.components.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class SBSLink @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SBSTextView(context, attrs) {

    private var linkUrl: String? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isEnabled) {
            return super.onTouchEvent(event)
        }

        // Only down, up and cancel change alpha, other actions leave it as it is, and every event
        // still goes on to the superclass.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                alpha = 0.5f // Half transparent while pressed
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                alpha = 1f
            }
        }

        return super.onTouchEvent(event)
    }

    fun setLinkUrl(url: String) {
        linkUrl = url
    }

}
