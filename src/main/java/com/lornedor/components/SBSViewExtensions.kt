/*
 * Provides helpers for component styling: tinting the status bar from a header colour and
 * converting dp values to pixels.
 */
package com.lornedor.components

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.WindowManager
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.color.MaterialColors
import com.lornedor.components.atoms.SBSHeader

fun Activity.applyHeaderStyle(color: Int, style: SBSHeader.HeaderStyle){
    this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    when(style){
        SBSHeader.HeaderStyle.TOTALLY_WHITE ->{
            //no-op
        }
        else ->{
            // Darkens the header colour by blending in 20% black; for example, white 0xFFFFFFFF
            // becomes about 0xFFCCCCCC.
            this.window.statusBarColor = ColorUtils.blendARGB(color, Color.BLACK, 0.2f)
        }
    }
    // Runs for every style, so a light header colour gets dark status bar icons even when
    // TOTALLY_WHITE leaves the bar colour unchanged.
    WindowInsetsControllerCompat(this.window, this.window.decorView).isAppearanceLightStatusBars = MaterialColors.isColorLight(color)
}

fun Float.floatDpToPx(context: Context): Int {
    val density = context.resources.displayMetrics
    // toInt truncates, so 1.5 dp at density 1.5 gives 2.25 and yields 2 pixels.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, density).toInt()
}
