/*
 * Wraps a Material button found by id, letting callers set its label and background from resource
 * ids and attach a click listener; the button lookup is cached on first access.
 */
package com.lornedor.foundation.uicomponents.view.molecules.oneline

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.lornedor.foundation.R

class PrimaryButtonItem protected constructor(context: Context) : FrameLayout(context) {

    var text: Int? = null
        set(value) {
            field = value
            if (value != null) {
                val text = value
                primaryButtonView.setText(text)
            }
        }

    /**
     * A color resource id resolved through the context; null leaves the current background
     * unchanged.
     */
    var backgroundColor: Int? = null
        set(value) {
            field = value
            if (value != null) {
                val color = value
                primaryButtonView.setBackgroundColor(ContextCompat.getColor(context, color))
            }
        }

    private val primaryButtonView: MaterialButton by lazy (LazyThreadSafetyMode.PUBLICATION){
        findViewById<MaterialButton>(R.id.primaryButtonView)
    }

    /**
     * Replaces any earlier listener on the button, so only the last action set runs on click.
     */
    fun setAction(action: View.OnClickListener) {
        primaryButtonView.setOnClickListener(action)
    }
}
