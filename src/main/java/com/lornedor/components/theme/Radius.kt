package com.lornedor.components.theme

import android.view.View

/**
 * resolveRadius needs a measured view; odd heights round down, e.g. 45 gives 22f.
 */
internal object Radius {

    // -1 marks a fully rounded shape: half of the measured height
    fun resolveRadius(view: View, radius: Float): Float = when (radius) {
        -1f -> (view.measuredHeight / 2).toFloat()
        else -> radius
    }

    /**
     * Any unparsable text gives 0f; the literal "-1" also means fully rounded.
     */
    fun parseRadius(radius: String?, defaultRadius: Float): Float =  when (radius) {
        null -> defaultRadius
        "rounded" -> -1f
        "none" -> 0f
        else -> radius.toFloatOrNull() ?: 0f
    }

    fun parseRadius(radius: String?, defaultRadius: Int): Float = parseRadius(radius, defaultRadius.toFloat())

    /**
     * The radius in pixels: a fully rounded radius resolves against the view's height, any other
     * value is taken as dp.
     */
    fun toPixels(view: View, radius: Float): Float = when (radius) {
        -1f -> resolveRadius(view, radius)
        else -> radius * view.resources.displayMetrics.density
    }
}
