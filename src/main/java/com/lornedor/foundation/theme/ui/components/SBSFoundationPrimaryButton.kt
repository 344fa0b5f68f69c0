/*
 * A button component that paints a left-to-right two-colour gradient behind its label and sends
 * ONCLICK events only while enabled. setColors stores the package config and redraws the
 * background and text style from the enabled flag. setEnabled reuses that stored config to redraw,
 * so before setColors has run it only records the flag. setValue also needs the stored config to
 * localize its text.
 */
package com.lornedor.foundation.theme.ui.components

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.DpUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.config.ui.utils.DesignSystem

/**
 * Custom primary button component that dispatches click events while it is enabled.
 *
 */

class SBSFoundationPrimaryButton : SBSFoundationUIComponent(), View.OnClickListener {
    override fun setError(error: String?) {
    }

    private var textView: TextView? = null
    private var packageConfig: SBSFoundationPackageConfig? = null
    /**
     * Own copy of the enabled state, starting false, so clicks are dropped and the disabled
     * colours are used until setEnabled(true) is called.
     */
    private var enabled = false

    override fun onClick(view: View?) {
        if (enabled) {
            dispatchEvent(EventType.ONCLICK, null)
        }
    }

    /**
     * Sets colors.
     *
     */
    fun setColors(packageConfig: SBSFoundationPackageConfig) {
        this.packageConfig = packageConfig
        val themeColors = packageConfig.themeColors

        // Set the primary button background colors
        val startColor = if (enabled) (themeColors?.primaryColor ?: Color.GRAY) else (themeColors?.linkColor ?: Color.GRAY)
        // Enabled runs from primaryColor to secondaryColor; disabled uses linkColor at both ends,
        // giving a flat fill. Any missing theme colour falls back to gray.
        val endColor = if (enabled) (themeColors?.secondaryColor ?: Color.GRAY) else (themeColors?.linkColor ?: Color.GRAY)
        val background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor)
        )
        // The theme's button colours carry no radius, so the corners stay square.
        val cornerRadius = 0.0f

        background.cornerRadius = DpUtils.dpToPx(context, cornerRadius)
        this.findViewById<RelativeLayout>(R.id.c).background = background


        // Set the primary button text colors, font family
        textView?.let { view ->
            if (enabled) {
                DesignSystem.Buttons.applyPrimaryStyle(view, packageConfig)
            } else {
                DesignSystem.Buttons.applyDefaultStyle(view, packageConfig)
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.enabled = enabled

        // Without a stored config the flag is kept and applied by the next setColors call.
        setColors(packageConfig ?: return)
    }

    override fun getValue(): Any? {
        return null
    }

    override fun setValue(value: Any?) {
        if (value is String) {
            if (packageConfig == null) return
            // An empty formatString result is treated as no localized text, so the raw value is
            // shown instead; non-String values leave the label unchanged.
            if (LocalizationUtils.formatString(value, context, packageConfig!!) == "")
                textView?.text = value
            else
                textView?.text = LocalizationUtils.formatString(value, context, packageConfig!!)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flowcode_primary_button
    }
}
