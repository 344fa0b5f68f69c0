/*
 * Supplies the colours, fonts and density that a component draws with. Each colour getter first
 * takes an override from ThemeConfig and otherwise falls back to a colour resource resolved
 * against the context's theme. The getters read both sources again on every access, so a later
 * ThemeConfig change takes effect. The ThemeConfig slot a getter reads does not share its
 * property's name; for example, surfaceColor reads ThemeConfig.secondaryColor. A change to
 * ThemeConfig therefore reaches the property this mapping gives, not the property with the same
 * name.
 */
package com.lornedor.components

import android.content.Context
import android.content.res.Resources
import com.lornedor.components.theme.SBSComponentTypography
import com.lornedor.components.theme.ThemeConfig

/**
 * enabled is the only mutable state here, and it affects activeTextColor alone.
 */
class SBSComponentImp(private val resources: Resources, private val context: Context, private var enabled: Boolean): SBSComponent {
    override fun setEnabled(enable: Boolean) {
        this.enabled = enable
    }

    override val boldFontFamily: Int
        get() = SBSComponentTypography.FontFamily.MANROPEBOLD.resId

    /**
     * Density is captured once at construction, unlike the colour getters, which resolve on every
     * read.
     */
    override val density: Float = resources.displayMetrics.density

    override val surfaceColor: Int
        get() = ThemeConfig.secondaryColor
            ?: resources.getColor(R.color.t, context.theme)

    override val backgroundColor: Int
        get() = ThemeConfig.disabledColor
            ?: resources.getColor(R.color.d, context.theme)

    override val textColor: Int
        get() =
            ThemeConfig.accentColor ?: resources.getColor(R.color.h, context.theme)

    override val hintColor: Int
        get() = ThemeConfig.onPrimaryColor
            ?: resources.getColor(R.color.m, context.theme)

    override val secondaryColor: Int
        get() = ThemeConfig.borderColor
            ?: resources.getColor(R.color.o, context.theme)

    override val onPrimaryColor: Int
        get() = ThemeConfig.dividerColor
            ?: resources.getColor(R.color.t, context.theme)

    override val dividerColor: Int
        get() = ThemeConfig.hintColor
            ?: resources.getColor(R.color.a, context.theme)

    override val fontFamily: Int
        get() = SBSComponentTypography.FontFamily.MANROPE.resId

    override val accentColor: Int
        get() = ThemeConfig.warningColor
            ?: resources.getColor(R.color.l, context.theme)

    override val borderColor: Int
        get() = ThemeConfig.successColor
            ?: resources.getColor(R.color.k, context.theme)

    /**
     * When enabled, this uses ThemeConfig.primaryColor or its resource; when disabled, it returns
     * textColor, which resolves ThemeConfig.accentColor first.
     */
    override val activeTextColor: Int
        get() = if (enabled) ThemeConfig.primaryColor
            ?: resources.getColor(R.color.n, context.theme) else textColor

    override val errorColor: Int
        get() = ThemeConfig.iconColor
            ?: resources.getColor(R.color.r, context.theme)

    override val iconColor: Int
        get() = ThemeConfig.errorColor
            ?: resources.getColor(R.color.i, context.theme)

    override val disabledColor: Int
        get() = ThemeConfig.backgroundColor
            ?: resources.getColor(R.color.b, context.theme)

}
