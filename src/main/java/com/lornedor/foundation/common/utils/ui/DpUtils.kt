package com.lornedor.foundation.common.utils.ui

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue

object DpUtils {

    /**
     * Converts a float value based on dip scale to tha pixel conterpart dalsed on the
     * pixel density and the resolution of the current device
     */
    fun dpToPx(context: Context, dipValue: Float): Float {
        val metrics: DisplayMetrics = context.getResources().displayMetrics
        // Scales by the screen density. For example, at density 2.0, 16dp gives 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics)
    }
}
