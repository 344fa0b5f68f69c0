package com.lornedor.components.atoms

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that keeps a tint colour and applies it to whatever drawable it shows.
 */
open class SBSImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var tint: Int? = null
    private var identifier: String? = null

    /**
     * The colour set with setTintColor; null when the image keeps its own colours.
     */
    val tintColor: Int?
        get() = tint

    val accessibilityIdentifier: String?
        get() = identifier

    /**
     * A null colour clears the tint.
     */
    fun setTintColor(@ColorInt color: Int?) {
        tint = color
        refreshImage()
    }

    /**
     * Applies the tint colour again, e.g. after a new drawable was set.
     */
    fun refreshImage() {
        val color = tint
        if (color != null) setColorFilter(color, PorterDuff.Mode.SRC_IN) else clearColorFilter()
    }

    fun setAccessibilityIdentifier(identifier: String?) {
        this.identifier = identifier
        // A null identifier leaves the existing content description unchanged.
        if (identifier != null) {
            contentDescription = identifier
        }
    }
}
