/*
 * Provides an add button component that holds no value and ignores both setValue and setError.
 * setColors styles it from the config: the secondary color, parsed from its string form, tints the
 * label, icon H and a 2-pixel border on container c, and the label uses the primary font family in
 * bold.
 */
package com.lornedor.foundation.theme.ui.components

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.FontUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig

/**
 * Component displaying an more button.
 */
class SBSFoundationAddButton : SBSFoundationUIComponent() {

    private var label: TextView? = null

    override fun getLayoutId(): Int = R.layout.flowcode_add_button

    override fun getValue(): Any? = null

    /**
     * Method updating more button look.
     *
     * @param config used to get colors theme (the button color theme can be customized here)
     */
    fun setColors(config: SBSFoundationPackageConfig) {
        // themeConfig must be set, or the !! throws.
        val themeConfig = config.themeConfig!!
        // Color.parseColor throws IllegalArgumentException if the secondary string is not a color
        // it recognizes, such as "#RRGGBB".
        val color: Int = Color.parseColor(themeConfig.colors.secondary)
        label!!.setTextColor(color)

        label!!.setTypeface(
            FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context),
            Typeface.BOLD
        )

        val icon = findViewById<View>(R.id.H)!! as ImageView
        icon.setColorFilter(color)

        val mainContainer = findViewById<View>(R.id.c) as RelativeLayout
        // The cast requires the container's background to be a GradientDrawable, and setStroke
        // takes its width of 2 in pixels.
        val bgShape = mainContainer.background as GradientDrawable
        bgShape.setStroke(2, color)
    }

    override fun setValue(value: Any?) {
        /*do nothing*/
    }

    override fun setError(error: String?) {
        /*do nothing*/
    }
}
