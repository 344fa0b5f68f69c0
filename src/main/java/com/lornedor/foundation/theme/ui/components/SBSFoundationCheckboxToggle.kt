/*
 * Keeps the parent checkbox behavior (values "1"/"0", error display, link click) but inflates a
 * switch layout and also tints the switch thumb. setColors first applies the parent's label,
 * button and error colors, then tints the thumb by checked state when the view is a SwitchCompat.
 */
package com.lornedor.foundation.theme.ui.components

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.lornedor.foundation.R
import com.lornedor.foundation.config.SBSFoundationPackageConfig

class SBSFoundationCheckboxToggle : SBSFoundationCheckbox() {

    /**
     * Return the layout resource identifier.
     */
    override fun getLayoutId(): Int {
        return R.layout.flowcode_checkbox_toggle
    }

    /**
     * Set the checkbox/text/error colors.
     *
     * @param config The config.
     */
    override fun setColors(config: SBSFoundationPackageConfig) {

        // Set colors on the superclass views first (text/error colors)
        super.setColors(config)

        // Any other CompoundButton keeps only the parent's coloring, and the cast to SwitchCompat
        // further down depends on this check.
        if (checkbox is SwitchCompat) {

            // Define colors
            val activeColor =
                if (config.themeColors != null) {
                    // The checked thumb takes the theme's primary color.
                    config.themeColors!!.primaryColor
                } else {
                    // Without themeColors, checked and unchecked thumbs are both gray and look the
                    // same.
                    Color.GRAY
                }
            val inactiveColor =
                    if (config.themeColors != null) {
                        // The unchecked thumb takes the theme's title text color.
                        config.themeColors!!.titleTextColor
                    } else {
                        Color.GRAY
                    }

            // Define states
            val states = arrayOf(
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_checked)
            )

            // Define colors
            val colors = intArrayOf(
                    inactiveColor,
                    activeColor
            )

            // Define thumb color
            DrawableCompat.setTintList(
                    DrawableCompat.wrap((checkbox as SwitchCompat).thumbDrawable),
                    ColorStateList(states, colors)
            )
        }
    }
}
