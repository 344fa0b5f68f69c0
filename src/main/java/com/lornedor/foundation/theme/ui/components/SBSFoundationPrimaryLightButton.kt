package com.lornedor.foundation.theme.ui.components

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.FontUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig

/**
 * Custom component that shows Light button and sets colors for Theme.
 *
 */

class SBSFoundationPrimaryLightButton : SBSFoundationUIComponent() {
    override fun setError(error: String?) {
    }

    private var textView: TextView? = null

    /**
     * Sets colors.
     *
     */
    fun setColors(packageConfig: SBSFoundationPackageConfig) {
        // Get the theme config from the packageConfig
        val activeColors = packageConfig.themeConfig!!

        // Parse the hex code to integer color value
        val lightColor = Color.parseColor(activeColors.colors.light)
        // Color.parseColor throws IllegalArgumentException on a malformed string such as "12ab".
        // themeConfig must be non-null, or the line above throws NullPointerException.
        val textColor = Color.parseColor(activeColors.colors.font.primary)

        // Tint the button background
        val background = this.findViewById<RelativeLayout>(R.id.c)
        (background.background as GradientDrawable).setColorFilter(lightColor, PorterDuff.Mode.SRC_ATOP)
        // Set the text colors
        textView!!.setTextColor(textColor)
        // The label always uses the primary font family in bold.
        textView!!.setTypeface(FontUtils.loadTypeface(activeColors.fontFamilies.primary, context), Typeface.BOLD)

        // The arrow icon is tinted with the text color, so the icon and the label match.
        val arrowIcon = this.findViewById<ImageView>(R.id.H)
        arrowIcon.setColorFilter(textColor)
    }

    /**
     * This button holds no value: getValue returns null and setValue ignores its input.
     */
    override fun getValue(): Any? {
        return null
    }

    override fun setValue(value: Any?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.flowcode_primary_light_button
    }
}
