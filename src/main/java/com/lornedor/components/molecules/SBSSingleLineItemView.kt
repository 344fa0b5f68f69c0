/*
 * Shows one line of text with an optional leading icon, inflating its own layout and exposing
 * properties that write straight to the child views. XML attributes, when given, are read once at
 * construction through those same setters, so icon visibility and tint follow the same rules as
 * values set in code.
 */
package com.lornedor.components.molecules

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.annotation.StringRes

import com.lornedor.components.R
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView

class SBSSingleLineItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val iconView by lazy {
        findViewById<SBSImageView>(R.id.A)
    }

    private val textView by lazy {
        findViewById<SBSTextView>(R.id.a1)
    }

    /**
     * The getter reads the shown text back from the child view, so it also reflects text set on
     * that view directly.
     */
    var text: CharSequence = ""
        get() = textView.text
        set(value) {
            field = value
            textView.text = value
        }

    var textRes: Int = 0
        @StringRes get() = field
        set(value) {
            field = value
            textView.setText(value)
        }

    var icon: Drawable?
        get() = iconView.drawable
        set(value) {
            iconView.setImageDrawable(value)
            // A null drawable hides the icon with GONE so the text takes its space; any drawable
            // shows it again.
            iconView.visibility = if (value == null) GONE else VISIBLE
        }

    var iconTint: Int = 0
        @ColorInt get() = field
        set(value) {
            field = value
            iconView.setColorFilter(value)
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.c, this, true)
        if (attrs != null) {
            setUpAttrs(attrs)
        }
    }

    @SuppressLint("ResourceType")
    private fun setUpAttrs(attrs: AttributeSet) {
        val a = context.theme.obtainStyledAttributes(
                attrs, R.styleable.SBSSingleLineItemView, 0, 0)
        try {
            a.getDrawable(R.styleable.SBSSingleLineItemView_itemIcon)?.let { icon = it }
            a.getText(R.styleable.SBSSingleLineItemView_text)?.let { text = it }
            // A value of 0 is the default when the attribute is absent and is treated as unset, so
            // no colour filter is applied.
            val color = a.getColor(R.styleable.SBSSingleLineItemView_itemColor, 0)
            if (color != 0) {
                iconTint = color
            }
        } finally {
            a.recycle()
        }
    }
}
