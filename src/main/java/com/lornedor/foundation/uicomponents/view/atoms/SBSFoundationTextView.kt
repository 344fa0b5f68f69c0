/*
 * An abstract AppCompatTextView whose subclasses pick a text appearance style. The base applies it
 * once, during construction.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * The style goes to setTextAppearance, not to the superclass constructor. It is applied after the
 * XML attrs, so its appearance values can replace ones set in the layout.
 */
abstract class SBSFoundationTextView(context: Context, attrs: AttributeSet, style:Int) : AppCompatTextView(context, attrs) {

    init {
        setTextStyle(style)

    }


    private fun setTextStyle(style: Int) {
        setTextAppearance(style)
    }

}
