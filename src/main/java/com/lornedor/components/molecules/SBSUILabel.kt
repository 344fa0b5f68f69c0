/*
 * A two-line label view: it inflates a layout with a title and a hint text view and forwards text,
 * color, style and alignment setters to one or the other. It keeps no state of its own, and each
 * setter writes straight to the matching child view.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lornedor.components.R
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.atoms.SBSTextView.SBSTextViewAlignment
import com.lornedor.components.atoms.SBSTextView.SBSTextViewStyle

open class SBSUILabel : LinearLayout {

    private val labelTitle: SBSTextView by lazy { findViewById(R.id.Q) }
    private val labelHint: SBSTextView by lazy { findViewById(R.id.P) }

    /**
     * Inflation runs here because both child views are looked up lazily and must exist before any
     * setter is used.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.p, this, true)
    }

    fun setHintColor(color: Int) {
        labelHint.setTextColor(color)
    }

    fun setHintStyle(style: SBSTextViewStyle) {
        labelHint.setStyle(style)
    }

    fun setHintText(text: String) {
        labelHint.text = text
    }

    fun setHintAlignment(alignment: SBSTextViewAlignment) {
        labelHint.setTextAlignment(alignment)
    }

    fun setHintVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden hint takes no space in the layout.
        if (visible) {
            labelHint.visibility = VISIBLE
        } else {
            labelHint.visibility = GONE
        }
    }

    fun setTitleColor(color: Int) {
        labelTitle.setTextColor(color)
    }

    fun setTitleStyle(style: SBSTextViewStyle) {
        labelTitle.setStyle(style)
    }

    fun setTitleText(text: String) {
        labelTitle.text = text
    }

    fun setTitleAlignment(alignment: SBSTextViewAlignment) {
        labelTitle.setTextAlignment(alignment)
    }
}
