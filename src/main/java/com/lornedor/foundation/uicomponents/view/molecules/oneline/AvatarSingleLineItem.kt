/*
 * Configures a single-row list item by mapping nullable properties onto child views that are
 * looked up by id: a start image inside a card, a title, an end text and a separator. Each setter
 * stores its value and immediately updates the matching child, so the view shows the last value
 * written. The child lookups are lazy and cached on first use, so the children must already be in
 * place when a property is first set. Both endTextRes and endText drive the same end text view,
 * and whichever is written last wins.
 */
package com.lornedor.foundation.uicomponents.view.molecules.oneline

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.lornedor.foundation.R
import com.lornedor.foundation.uicomponents.view.atoms.SBSFoundationTextView
import com.lornedor.foundation.uicomponents.view.atoms.applyTextColor

class AvatarSingleLineItem protected constructor(context: Context) : FrameLayout(context) {

    /**
     * A drawable resource id; the image goes on the inner image view while visibility is toggled
     * on the surrounding card, so null hides the card but keeps the old image.
     */
    var startImageResource: Int? = null
        set(value) {
            field = value
            if (value != null) {
                icStartImageView.setImageResource(value)
                startImageView.visibility = View.VISIBLE
            } else {
                startImageView.visibility = View.GONE
            }
        }
    /**
     * A string resource id; null is ignored and the previous title stays.
     */
    var title: Int? = null
        set(value) {
            field = value
            if (value != null) {
                val title = value
                titleView.setText(title)
            }
        }

    var endTextRes: Int? = null
        set(value) {
            field = value
            if (value != null) {
                val endTextRes = value
                endTextView.visibility = View.VISIBLE
                endTextView.setText(endTextRes)
            } else {
                endTextView.visibility = View.GONE
            }
        }


    /**
     * A color resource id resolved through the context and applied as a color filter; null clears
     * both the tint list and the color filter.
     */
    var startTint: Int? = null
        set(value) {
            field = value
            if (value != null) {
                val tint = value
                icStartImageView.setColorFilter(ContextCompat.getColor(context, tint))
            } else {
                icStartImageView.imageTintList = null
                icStartImageView.clearColorFilter()
            }
        }
    /**
     * A color resource id for the end text; null leaves the current text color in place.
     */
    var tintEndText: Int? = null
        set(value) {
            field = value
            if (value != null) {
                val tintEndText = value
                endTextView.applyTextColor(ContextCompat.getColor(context, tintEndText))
            }
        }

    var endText: String? = null
        set(value) {
            field = value
            // The fade-in runs only when the text goes from hidden to shown; new text for an end
            // view that is already visible is swapped in without animation.
            if (value != null) {
                if (endTextView.visibility != View.VISIBLE) {
                    endTextView.visibility = View.VISIBLE
                    val anim = AlphaAnimation(0f, 1f)
                    endTextView.startAnimation(anim)
                }
                val endText = value
                endTextView.text = endText
            } else {
                endTextView.visibility = View.GONE
            }
        }
    private val titleView: SBSFoundationTextView by lazy (LazyThreadSafetyMode.PUBLICATION){
        findViewById<SBSFoundationTextView>(R.id.titleView)
    }

    private val icStartImageView: AppCompatImageView by lazy (LazyThreadSafetyMode.PUBLICATION){
        findViewById<AppCompatImageView>(R.id.icStartImageView)
    }
    private val endTextView: SBSFoundationTextView by lazy (LazyThreadSafetyMode.PUBLICATION){
        findViewById<SBSFoundationTextView>(R.id.endTextView)
    }

    private val startImageView: CardView by lazy (LazyThreadSafetyMode.PUBLICATION){
        findViewById<CardView>(R.id.startImageView)
    }



    var separatorVisibility: Boolean = false
        set(value) {
            field = value
            separator.visibility = if (value) View.VISIBLE else View.GONE
        }

    private val separator: View by lazy (LazyThreadSafetyMode.PUBLICATION){
        findViewById<View>(R.id.separator)
    }

}
