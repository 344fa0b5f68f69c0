package com.lornedor.foundation.lowcode.utility

import android.graphics.Color
import com.lornedor.components.theme.AddressViewConfig
import com.lornedor.components.theme.AutoCompleteConfig
import com.lornedor.components.theme.BottomNavigationBarConfig
import com.lornedor.components.theme.BottomSheetConfig
import com.lornedor.components.theme.ButtonConfig
import com.lornedor.components.theme.CheckBoxConfig
import com.lornedor.components.theme.ChipConfig
import com.lornedor.components.theme.DatePickerConfig
import com.lornedor.components.theme.DividerConfig
import com.lornedor.components.theme.DropdownConfig
import com.lornedor.components.theme.FullScreenOverlayConfig
import com.lornedor.components.theme.HeaderConfig
import com.lornedor.components.theme.InfoPanelConfig
import com.lornedor.components.theme.NotificationConfig
import com.lornedor.components.theme.PanelButtonConfig
import com.lornedor.components.theme.PanelConfig
import com.lornedor.components.theme.RadioButtonConfig
import com.lornedor.components.theme.RowDetailConfig
import com.lornedor.components.theme.RowLargeConfig
import com.lornedor.components.theme.SearchInputConfig
import com.lornedor.components.theme.TabConfig
import com.lornedor.components.theme.TextFieldConfig
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.components.theme.TimePickerConfig
import com.lornedor.components.theme.ToggleConfig
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSThemeConfig

/**
 * SBSComponentsMapper applies the colors and fonts of an [SBSThemeConfig]
 * to the library's ThemeConfig and component configurations.
 *
 * Some colors are resolved through SBSColorCodePicker.
 */
class SBSComponentsMapper(private val themeConfig: SBSThemeConfig) {
    
    /**
     * Every step writes shared singleton configs, so a second instance overwrites the first. No
     * two steps write the same field, so the order only decides which fields are already set when
     * a step throws. Color.parseColor throws IllegalArgumentException on an unrecognised string,
     * which aborts the constructor and leaves earlier steps applied and later ones untouched.
     */
    init {
        applyThemeColors()
        applyComponentDefaults()
        applyCheckBoxColors()
        applyHeaderColors()
        applyInfoPanelColors()
        applyBottomNavigationBarColors()
        applyPanelColors()
        applyButtonColors()
        applyTabColors()
        applyRowLargeColors()
    }

    /**
     * Applies theme colors from the configuration to the ThemeConfig singleton
     * and to several component configurations.
     * Each color is parsed with Color.parseColor().
     */
    private fun applyThemeColors() {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB". With six digits the alpha becomes FF,
        // so "#1A73E8" gives 0xFF1A73E8, stored as the signed Int -15043608.
        ThemeConfig.primaryColor = Color.parseColor(themeConfig.primary.primaryColor)
        ThemeConfig.secondaryColor = Color.parseColor(themeConfig.primary.secondaryColor)

        ThemeConfig.successColor = Color.parseColor(themeConfig.error.successColor)
        ThemeConfig.warningColor = Color.parseColor(themeConfig.error.warningColor)

        ThemeConfig.onPrimaryColor = Color.parseColor(themeConfig.success.onPrimaryColor)
        ThemeConfig.onSecondaryColor = Color.parseColor(themeConfig.success.onSecondaryColor)

        ThemeConfig.accentColor = Color.parseColor(themeConfig.black.accentColor)
        ThemeConfig.iconColor = Color.parseColor(themeConfig.black.iconColor)
        // statusBarColor is the only value here read from a top-level field rather than from a
        // group.
        ThemeConfig.statusBarColor = Color.parseColor(themeConfig.backgroundColor)

        ThemeConfig.dividerColor = Color.parseColor(themeConfig.white.dividerColor)
        ThemeConfig.hintColor = Color.parseColor(themeConfig.white.hintColor)
        ThemeConfig.onSurfaceColor = Color.parseColor(themeConfig.warning.onSurfaceColor)
        ThemeConfig.textPrimaryColor = Color.parseColor(themeConfig.warning.textPrimaryColor)
        ThemeConfig.surfaceColor = Color.parseColor(themeConfig.linkColor)

        ThemeConfig.errorColor = Color.parseColor(themeConfig.focusColor)
        ThemeConfig.onBackgroundColor = Color.parseColor(themeConfig.information.onBackgroundColor)
        ThemeConfig.textSecondaryColor = Color.parseColor(themeConfig.notification.textSecondaryColor)
        ThemeConfig.borderColor = Color.parseColor(themeConfig.primary.borderColor)

        ThemeConfig.disabledColor = Color.parseColor(themeConfig.black.disabledColor)
        ThemeConfig.shadowColor = Color.parseColor(themeConfig.primary.shadowColor)

        // Apply colors to specific UI components
        AutoCompleteConfig.apply {
            dropdownColor = Color.parseColor(themeConfig.black.dropdownColor)
            textColor = Color.parseColor(themeConfig.black.dropdownColor)
        }

        BottomSheetConfig.apply {
            backgroundColor = Color.parseColor(themeConfig.black.surfaceColor)
            elevation = Color.parseColor(themeConfig.black.backgroundColor)
        }

        ChipConfig.apply {
           backgroundColor = Color.parseColor(themeConfig.black.trackColor)
            textColor = Color.parseColor(themeConfig.black.iconColor)
        }

        DividerConfig.apply {
            thickness = Color.parseColor(themeConfig.black.backgroundColor)
            color = Color.parseColor(themeConfig.black.iconColor)
        }
        DropdownConfig.apply {
            backgroundColor = Color.parseColor(themeConfig.black.backgroundColor)
            textColor = Color.parseColor(themeConfig.black.dropdownColor)
            borderColor = Color.parseColor(themeConfig.black.disabledColor)
            iconColor = Color.parseColor(themeConfig.black.iconColor)
        }

        RadioButtonConfig.selectedColor = Color.parseColor(themeConfig.black.dropdownColor)

        SearchInputConfig.iconColor = Color.parseColor(themeConfig.black.trackColor)

        TextFieldConfig.apply {
            borderColor = Color.parseColor(themeConfig.black.disabledColor)
            textColor = Color.parseColor(themeConfig.black.backgroundColor)
            cornerRadius = Color.parseColor(themeConfig.black.thumbColor)
        }

        ToggleConfig.apply {
            trackColor = Color.parseColor(themeConfig.black.accentColor)
            thumbColor = Color.parseColor(themeConfig.black.thumbColor)
            activeColor = Color.parseColor(themeConfig.black.backgroundColor)
        }

        FullScreenOverlayConfig.apply {
            backgroundColor = Color.parseColor(themeConfig.primary.primaryColor)
            opacity = Color.parseColor(themeConfig.black.iconColor)
        }

        AddressViewConfig.apply {
            borderColor = Color.parseColor(themeConfig.black.iconColor)
            textColor = Color.parseColor(themeConfig.black.thumbColor)
        }

        RowDetailConfig.apply {
            titleColor = Color.parseColor(themeConfig.black.accentColor)
            valueColor = Color.parseColor(themeConfig.black.iconColor)
            dividerColor = Color.parseColor(themeConfig.black.thumbColor)
            height = Color.parseColor(themeConfig.black.backgroundColor)
        }
    }



    /**
     * Both header colors are resolved from headerBackgroundColor. The picker's result goes through
     * parseColor, so it must be a valid color string or construction fails here.
     */
    private fun applyHeaderColors() {
        HeaderConfig.apply {
            backgroundColor = Color.parseColor(
                SBSColorCodePicker.resolveBackgroundColor(
                    themeConfig.headerBackgroundColor,
                    themeConfig
                )
            )
            textColor = Color.parseColor(
                SBSColorCodePicker.resolveTextColor(
                    themeConfig.headerBackgroundColor,
                    themeConfig
                )
            )
        }
    }

    /**
     * All values are read straight from the theme groups, so this step depends only on those
     * strings being parseable.
     */
    private fun applyInfoPanelColors() {
        // Assign infopanel colors from backend theme
        InfoPanelConfig.apply {
            titleColor = Color.parseColor(themeConfig.black.trackColor)
            messageColor = Color.parseColor(themeConfig.warning.textPrimaryColor)

            titleSize = Color.parseColor(themeConfig.error.warningColor)

            backgroundColor = Color.parseColor(themeConfig.success.onSecondaryColor)
            messageSize = Color.parseColor(themeConfig.black.iconColor)
            padding = Color.parseColor(themeConfig.warning.onSurfaceColor)
            iconColor = Color.parseColor(themeConfig.error.successColor)
            borderColor = Color.parseColor(themeConfig.success.onPrimaryColor)
        }
    }

    /**
     * Three CheckBoxConfig fields are taken from the black group. Their relation depends on those
     * group values, not on any resolver.
     */
    private fun applyCheckBoxColors() {
        CheckBoxConfig.apply {
            checkedColor = Color.parseColor(themeConfig.black.thumbColor)
            uncheckedColor = Color.parseColor(themeConfig.black.iconColor)
            checkmarkColor = Color.parseColor(themeConfig.black.backgroundColor)
        }
    }

    /**
     * Nothing here is parsed, so this step cannot fail on color format. It still runs only after
     * applyThemeColors, and a bad color there leaves these values unset. The fields here differ
     * from those the color steps write on the same configs, so neither step overwrites the other.
     */
    private fun applyComponentDefaults() {
        ThemeConfig.apply {
            darkMode = themeConfig.dropShadow
        }

        ButtonConfig.apply {
            fontName = themeConfig.borderRadius.fontName
        }

        TextFieldConfig.apply {
            // TextFieldConfig.fontName and SearchInputConfig.hint are read from the same
            // searchHint value, so a change to it reaches both.
            fontName = themeConfig.borderRadius.searchHint
        }

        SearchInputConfig.apply {
            hint = themeConfig.borderRadius.searchHint
        }

        DatePickerConfig.apply {
            dateFormat = themeConfig.borderRadius.dateFormat
        }

        PanelConfig.apply {
            title = themeConfig.borderRadius.panelTitle
        }

        NotificationConfig.apply {
            message =themeConfig.borderRadius.messageText
        }

        TimePickerConfig.apply {
            timeFormat = themeConfig.borderRadius.timeFormat
        }

        BottomSheetConfig.apply {
            fontName = themeConfig.borderRadius.sheetFontName
        }

        PanelButtonConfig.apply {
            label = themeConfig.borderRadius.buttonLabel
        }

        DropdownConfig.apply {
            // DropdownConfig.fontName and AutoCompleteConfig.placeholder share
            // borderRadius.placeholder.
            fontName = themeConfig.borderRadius.placeholder
        }
        AutoCompleteConfig.apply {
            placeholder = themeConfig.borderRadius.placeholder
        }

        RowDetailConfig.apply {
            fontName = themeConfig.borderRadius.rowDetailFontName
        }

        ToggleConfig.apply {
            label = themeConfig.borderRadius.toggleLabel
        }

        RowLargeConfig.apply {
            fontName = themeConfig.borderRadius.rowLargeFontName
        }
    }

    /**
     * Both item colors are derived from navigationMenuBackgroundColor through the picker. The bar
     * background is read directly from the theme and does not follow that input.
     */
    private fun applyBottomNavigationBarColors() {
        BottomNavigationBarConfig.apply {
            selectedItemColor = Color.parseColor(
                SBSColorCodePicker.resolveBackgroundColorWithWhiteFallback(
                    themeConfig.navigationMenuBackgroundColor,
                    themeConfig
                )
            )

            unselectedItemColor = Color.parseColor(
                SBSColorCodePicker.resolveContrastColor(
                    themeConfig.navigationMenuBackgroundColor,
                    themeConfig
                )
            )

            backgroundColor = Color.parseColor(themeConfig.black.dropdownColor)
        }
    }

    /**
     * Both resolved panel values take panelColor and the whole theme. borderColor is read
     * directly, so changing panelColor leaves it as it is.
     */
    private fun applyPanelColors() {
        // Apply panel settings using SBSColorCodePicker
        PanelConfig.apply {
            elevation = Color.parseColor(
                SBSColorCodePicker.resolveSecondaryColor(
                    themeConfig.panelColor,
                    themeConfig
                )
            )

            backgroundColor = Color.parseColor(
                SBSColorCodePicker.resolveSecondaryTextColor(
                    themeConfig.panelColor,
                    themeConfig
                )
            )

            borderColor = Color.parseColor(themeConfig.white.dividerColor)
        }
    }

    /**
     * Seven resolver calls all receive buttonColor and the whole theme, so changing buttonColor
     * moves every derived value at once. The last two assignments are read from the black group
     * and do not follow it.
     */
    private fun applyButtonColors() {
        ButtonConfig.apply {
            backgroundColor = Color.parseColor(
                SBSColorCodePicker.resolveLabelColor(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            textColor = Color.parseColor(
                SBSColorCodePicker.resolveAccentColor(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            iconSize = Color.parseColor(
                SBSColorCodePicker.resolveTintColor(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            borderColor = Color.parseColor(
                SBSColorCodePicker.resolveBackgroundTintColor(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            pressedColor = Color.parseColor(
                SBSColorCodePicker.resolveLabelColorFallback(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            disabledColor = Color.parseColor(
                SBSColorCodePicker.resolveBorderTintColor(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            rippleColor = Color.parseColor(
                SBSColorCodePicker.resolveOutlineColor(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            elevation = Color.parseColor(themeConfig.black.disabledColor)
            cornerRadius = Color.parseColor(themeConfig.black.backgroundColor)
        }
    }

    /**
     * Only two TabConfig fields are set, both without the picker.
     */
    private fun applyTabColors() {
        // Apply Tab colors from SBSThemeConfig
        TabConfig.apply {
            selectedColor = Color.parseColor(themeConfig.primary.primaryColor) // Use dynamic primary color
            indicatorColor = Color.parseColor(themeConfig.black.dropdownColor) // Use dropdown color for indicator
        }
    }

    /**
     * Each value is read from the black or success group. A change to those group strings reaches
     * several components at once.
     */
    private fun applyRowLargeColors() {
        // Apply RowLarge colors from SBSThemeConfig
        RowLargeConfig.apply {
            // Text colors
            titleColor = Color.parseColor(themeConfig.black.iconColor) // Use icon color for titles
            subtitleColor = Color.parseColor(themeConfig.black.thumbColor) // Use thumb color for subtitles

            // Divider and layout
            dividerColor = Color.parseColor(themeConfig.black.thumbColor) // Use thumb color for dividers
            height = Color.parseColor(themeConfig.black.iconColor) // Use icon color for height measurements

            // Spacing and sizing
            paddingStart = Color.parseColor(themeConfig.success.onPrimaryColor) // Use on-primary color for spacing
            iconSize = Color.parseColor(themeConfig.black.trackColor) // Use track color for icon sizing
        }
    }
}
