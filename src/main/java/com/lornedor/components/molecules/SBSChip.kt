/*
 * A Material Chip styled from XML attributes: a disabled flag, left and right icon names and a
 * label. Its colors come from theme resources unless ChipConfig overrides them. The constructor
 * resolves the colors, reads the attributes, builds SBSComponentImp with the enabled flag, and
 * then applies the font, enabled state, text, the palette via setState and finally the icons.
 * Icons are looked up by drawable resource name at runtime. In this class setState runs only from
 * the constructor, so callers must re-apply the palette after the checked state changes.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.chip.Chip
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.theme.ChipConfig
import com.lornedor.components.theme.ThemeConfig

class SBSChip : Chip {

    private var disabled = false

    private var iconLeft: String? = ""
    private var iconRight: String? = ""
    private var text: String? = ""


    private val backgroundColor: Int
    private val defaultTintColor: Int
    private val checkedBackgroundColor: Int

    private lateinit var component: SBSComponent

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        backgroundColor = resources.getColor(R.color.sbs_surface, context.theme)
        defaultTintColor = resources.getColor(R.color.sbs_text_primary, context.theme)
        checkedBackgroundColor = resources.getColor(R.color.sbs_chip_checked, context.theme)

        context.obtainStyledAttributes(attrs, R.styleable.SBSComponentAttrs, defStyle, 0).apply {
            try {
                disabled = getBoolean(R.styleable.SBSComponentAttrs_disabled, false)
                iconLeft = getString(R.styleable.SBSComponentAttrs_iconLeft)
                iconRight = getString(R.styleable.SBSComponentAttrs_iconRight)
                // A missing label becomes an empty string instead of null.
                text = getString(R.styleable.SBSComponentAttrs_label) ?: ""
            } finally {
                recycle()
            }
        }
        component = SBSComponentImp(resources, context, !disabled)
        setTypeFace(component.fontFamily)
        // This goes through the overridden setEnabled, which also updates disabled and, when the
        // chip is disabled, sets the background.
        isEnabled = true != disabled

        setText(text)

        setState(isChecked)

        updateIcons()
    }

    private fun updateIcons() {


        // The checked mark is hidden, so the checked state shows only through the colors setState
        // applies.
        isCheckable = true
        isCheckedIconVisible = false


        // A null or empty name skips the left icon; otherwise the name is resolved as a drawable
        // in the app's own package, so "ic_star" would look up R.drawable.ic_star.
        iconLeft?.takeIf { it.isNotEmpty() }?.let { leftIconName ->
            chipIcon = AppCompatResources.getDrawable(
                context,
                resources.getIdentifier(leftIconName, "drawable", context.packageName)
            )

            // The tint comes from ChipConfig.textColor, or defaultTintColor when that is null.
            chipIconTint = ColorStateList.valueOf(ChipConfig.textColor ?: defaultTintColor)

        }


        // The right icon is shown in the chip's close-icon slot.
        iconRight?.takeIf { it.isNotEmpty() }?.let { rightIconName ->
            isCloseIconVisible = true
            closeIcon = AppCompatResources.getDrawable(
                context,
                resources.getIdentifier(rightIconName, "drawable", context.packageName)
            )
            closeIconTint = ColorStateList.valueOf(ChipConfig.textColor ?: defaultTintColor)
        }
    }

    fun applyDefaultPadding() {
        // Sets only vertical padding from the dimension resource and sets the left and right
        // padding to 0.
        setPadding(0, context.resources.getDimension(R.dimen.sbs_chip_vertical_padding).toInt(), 0, context.resources.getDimension(R.dimen.sbs_chip_vertical_padding).toInt())

    }

    /**
     * An empty string leaves that side's current icon in place, because updateIcons skips it.
     */
    fun setIcons(iconLeft: String, iconRight: String) {
        this.iconLeft = iconLeft
        this.iconRight = iconRight
        updateIcons()
    }

    fun setCloseIconWithTint(icon: Drawable, tintColor: Int) {
        isCloseIconVisible = true
        closeIcon = icon
        // ThemeConfig.primaryColor takes precedence over the given tintColor whenever it is set.
        closeIconTint = ColorStateList.valueOf(ThemeConfig.primaryColor ?: tintColor)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Enabling the chip again does not restore the background; only setState does that.
        disabled = !enabled
        if (!enabled) {
            chipBackgroundColor = ColorStateList.valueOf(component.activeTextColor)
        }
    }

    fun setState(isChecked: Boolean) {
        if (isChecked) {
            // A checked chip inverts the palette: the text uses the surface color over the checked
            // background.
            chipBackgroundColor = ColorStateList.valueOf(checkedBackgroundColor)
            setTextColor(backgroundColor)
            chipIconTint = ColorStateList.valueOf(component.surfaceColor)
            closeIconTint = ColorStateList.valueOf(component.surfaceColor)
        } else {
            chipBackgroundColor = ColorStateList.valueOf(ChipConfig.backgroundColor ?: backgroundColor)
            setTextColor(ChipConfig.textColor ?: defaultTintColor)
            chipIconTint = ColorStateList.valueOf(ChipConfig.textColor ?: defaultTintColor)
            closeIconTint = ColorStateList.valueOf(ChipConfig.textColor ?: defaultTintColor)
        }
    }

    fun setTextFontSize(size: Float) {
        // TextView.setTextSize(float) treats the size as sp.
        setTextSize(size)
    }

    fun setTypeFace(font: Int){
        // font must be a font resource id; Resources.getFont needs API 26 or higher.
        typeface = resources.getFont(font)

    }

    enum class IconType {
        LEFT_ICON,
        RIGHT_ICON,
        BOTH_ICONS
    }
}
