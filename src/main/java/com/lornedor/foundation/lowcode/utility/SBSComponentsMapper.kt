/*
 * Copies a backend SBSThemeConfig into the component library's shared config objects, so the work
 * happens as a side effect of construction and a second instance overwrites what the first wrote.
 * The init block runs ten private steps. Each takes theme strings, usually a shade with a
 * base-color fallback and sometimes a key resolved through SBSColorCodePicker with the whole
 * theme, and turns them into color ints with Color.parseColor. Radii and a few other values are
 * copied unconverted. Any string that parseColor rejects raises IllegalArgumentException out of
 * the constructor.
 */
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
     * The steps write disjoint fields, so reordering them changes no final value. What the order
     * does decide is how far a construction gets: a parse exception in one step leaves the earlier
     * steps' values in place and skips every later step.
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
        ThemeConfig.primaryColor = Color.parseColor(themeConfig.primary.primary)
        // Shades are nullable and fall back to their base with ?:, while base values are parsed as
        // they are. For example, with primary600 null and primary "#0055AA", secondaryColor and
        // primaryColor get the same int.
        ThemeConfig.secondaryColor = Color.parseColor(themeConfig.primary.primary600 ?: themeConfig.primary.primary)

        ThemeConfig.successColor = Color.parseColor(themeConfig.success.success)
        ThemeConfig.warningColor = Color.parseColor(themeConfig.warning.warning)

        ThemeConfig.onPrimaryColor = Color.parseColor(themeConfig.primary.onPrimary)
        // onSecondaryColor and onBackgroundColor, which is set further down, both read
        // black.onBlack, so they match.
        ThemeConfig.onSecondaryColor = Color.parseColor(themeConfig.black.onBlack)

        ThemeConfig.accentColor = Color.parseColor(themeConfig.black.black800 ?: themeConfig.black.black)
        ThemeConfig.iconColor = Color.parseColor(themeConfig.black.black)
        // statusBarColor takes the top-level backgroundColor string, which has no fallback.
        ThemeConfig.statusBarColor = Color.parseColor(themeConfig.backgroundColor)

        ThemeConfig.dividerColor = Color.parseColor(themeConfig.black.black100 ?: themeConfig.black.black)
        ThemeConfig.hintColor = Color.parseColor(themeConfig.black.black400 ?: themeConfig.black.black)
        ThemeConfig.onSurfaceColor = Color.parseColor(themeConfig.white.onWhite)
        ThemeConfig.textPrimaryColor = Color.parseColor(themeConfig.black.black)
        ThemeConfig.surfaceColor = Color.parseColor(themeConfig.linkColor)

        // errorColor is parsed from the focusColor string and surfaceColor above from linkColor;
        // neither top-level string has a fallback.
        ThemeConfig.errorColor = Color.parseColor(themeConfig.focusColor)
        ThemeConfig.onBackgroundColor = Color.parseColor(themeConfig.black.onBlack)
        ThemeConfig.textSecondaryColor = Color.parseColor(themeConfig.black.black600 ?: themeConfig.black.black)
        ThemeConfig.borderColor = Color.parseColor(themeConfig.primary.primary300 ?: themeConfig.primary.primary)

        ThemeConfig.disabledColor = Color.parseColor(themeConfig.black.black300 ?: themeConfig.black.black)
        // borderColor and shadowColor use lighter primary shades, and each falls back to
        // primary.primary when its shade is missing.
        ThemeConfig.shadowColor = Color.parseColor(themeConfig.primary.primary100 ?: themeConfig.primary.primary)

        // Apply colors to specific UI components
        AutoCompleteConfig.apply {
            // Both AutoComplete colors read black700 with a black fallback, so they resolve to the
            // same int.
            dropdownColor = Color.parseColor(themeConfig.black.black700 ?: themeConfig.black.black)
            textColor = Color.parseColor(themeConfig.black.black700 ?: themeConfig.black.black)
        }

        BottomSheetConfig.apply {
            // In this group a missing black25 or black50 falls back to white.white rather than
            // black.black. A theme without those light shades therefore gets white surfaces and
            // borders instead of the base black, and the same pattern recurs for checkboxes, the
            // toggle's active color and disabled buttons.
            backgroundColor = Color.parseColor(themeConfig.black.black25 ?: themeConfig.white.white)
            handleColor = Color.parseColor(themeConfig.black.black50 ?: themeConfig.white.white)
        }

        ChipConfig.apply {
           // Chip background uses black200 with a black fallback, so when black200 is missing the
           // chip background and chip text resolve to the same color.
           backgroundColor = Color.parseColor(themeConfig.black.black200 ?: themeConfig.black.black)
            textColor = Color.parseColor(themeConfig.black.black)
        }

        // DividerConfig is separate from ThemeConfig.dividerColor set above: this one reads
        // black50 with a white fallback, while that one reads black100 with a black fallback.
        DividerConfig.apply {
            dividerColor = Color.parseColor(themeConfig.black.black50 ?: themeConfig.white.white)
            textColor = Color.parseColor(themeConfig.black.black)
        }
        DropdownConfig.apply {
            backgroundColor = Color.parseColor(themeConfig.black.black50 ?: themeConfig.white.white)
            textColor = Color.parseColor(themeConfig.black.black700 ?: themeConfig.black.black)
            borderColor = Color.parseColor(themeConfig.black.black300 ?: themeConfig.black.black)
            iconColor = Color.parseColor(themeConfig.black.black)
        }

        // Only the selected state of radio buttons is themed here; RadioButtonConfig has no other
        // field set in this class.
        RadioButtonConfig.selectedColor = Color.parseColor(themeConfig.black.black700 ?: themeConfig.black.black)

        SearchInputConfig.iconColor = Color.parseColor(themeConfig.black.black200 ?: themeConfig.black.black)

        // Text field borders use black50 or white, while placeholder and label read black300 and
        // black100. Their corner radius is set later in applyComponentDefaults.
        TextFieldConfig.apply {
            placeholderColor = Color.parseColor(themeConfig.black.black300 ?: themeConfig.black.black)
            borderColor = Color.parseColor(themeConfig.black.black50 ?: themeConfig.white.white)
            labelColor = Color.parseColor(themeConfig.black.black100 ?: themeConfig.black.black)
        }

        // Track, thumb and active colors come from black800, black100 and black50, and only the
        // active color falls back to white.
        ToggleConfig.apply {
            trackColor = Color.parseColor(themeConfig.black.black800 ?: themeConfig.black.black)
            thumbColor = Color.parseColor(themeConfig.black.black100 ?: themeConfig.black.black)
            activeColor = Color.parseColor(themeConfig.black.black50 ?: themeConfig.white.white)
        }

        FullScreenOverlayConfig.apply {
            // The overlay navigation icon follows primary.primary directly, matching
            // ThemeConfig.primaryColor.
            navigationIconColor = Color.parseColor(themeConfig.primary.primary)
            titleColor = Color.parseColor(themeConfig.black.black)
        }

        AddressViewConfig.apply {
            borderColor = Color.parseColor(themeConfig.black.black)
            textColor = Color.parseColor(themeConfig.black.black100 ?: themeConfig.black.black)
        }

        // Row details use four black shades, with the background taken from black50 or white. The
        // corner radius for the same object is set in applyComponentDefaults.
        RowDetailConfig.apply {
            titleColor = Color.parseColor(themeConfig.black.black800 ?: themeConfig.black.black)
            valueColor = Color.parseColor(themeConfig.black.black)
            dividerColor = Color.parseColor(themeConfig.black.black100 ?: themeConfig.black.black)
            backgroundColor = Color.parseColor(themeConfig.black.black50 ?: themeConfig.white.white)
        }
    }



    /**
     * Header background and header text both come from the headerBackgroundColor key, resolved by
     * two different SBSColorCodePicker methods that also receive the whole theme. Whatever string
     * each method returns must be accepted by Color.parseColor, or the exception propagates out of
     * init.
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
     * Only the eight info-panel colors are set here. The matching icons are assigned by
     * SBSIconsMapper.applyInfoPanelIcons, which needs a Context that this class never receives.
     */
    private fun applyInfoPanelColors() {
        // Assign infopanel colors from backend theme
        InfoPanelConfig.apply {
            informationBackgroundColor = Color.parseColor(themeConfig.black.black200 ?: themeConfig.black.black)
            warningBackgroundColor = Color.parseColor(themeConfig.black.black)

            errorBackgroundColor = Color.parseColor(themeConfig.warning.warning)

            successBackgroundColor = Color.parseColor(themeConfig.black.onBlack)
            informationIconColor = Color.parseColor(themeConfig.black.black)
            warningIconColor = Color.parseColor(themeConfig.white.onWhite)
            errorIconColor = Color.parseColor(themeConfig.success.success)
            successIconColor = Color.parseColor(themeConfig.primary.onPrimary)
        }
    }

    /**
     * Checked and unchecked states read black100 and black, and the checkmark falls back to white
     * when black50 is missing.
     */
    private fun applyCheckBoxColors() {
        CheckBoxConfig.apply {
            checkedColor = Color.parseColor(themeConfig.black.black100 ?: themeConfig.black.black)
            uncheckedColor = Color.parseColor(themeConfig.black.black)
            checkmarkColor = Color.parseColor(themeConfig.black.black50 ?: themeConfig.white.white)
        }
    }

    /**
     * Copies corner radii and a few other non-color values as they are. No Color.parseColor call
     * is made in this step.
     */
    private fun applyComponentDefaults() {
        ThemeConfig.apply {
            darkMode = themeConfig.dropShadow
        }

        ButtonConfig.apply {
            cornerRadius = themeConfig.borderRadius.button
        }

        TextFieldConfig.apply {
            // TextFieldConfig.cornerRadius and SearchInputConfig.cornerRadius are read from the same
            // borderRadius.textInput value, so a change to it reaches both.
            cornerRadius = themeConfig.borderRadius.textInput
        }

        SearchInputConfig.apply {
            cornerRadius = themeConfig.borderRadius.textInput
        }

        DatePickerConfig.apply {
            cornerRadius = themeConfig.borderRadius.datePicker
        }

        PanelConfig.apply {
            cornerRadius = themeConfig.borderRadius.panel
        }

        NotificationConfig.apply {
            cornerRadius =themeConfig.borderRadius.notifications
        }

        TimePickerConfig.apply {
            cornerRadius = themeConfig.borderRadius.timePicker
        }

        BottomSheetConfig.apply {
            // BottomSheetConfig got its colors in applyThemeColors; this step only adds its radius
            // from borderRadius.flyout.
            cornerRadius = themeConfig.borderRadius.flyout
        }

        PanelButtonConfig.apply {
            cornerRadius = themeConfig.borderRadius.panelButtons
        }

        DropdownConfig.apply {
            // DropdownConfig.cornerRadius and AutoCompleteConfig.placeholder share
            // borderRadius.dropDown.
            cornerRadius = themeConfig.borderRadius.dropDown
        }
        AutoCompleteConfig.apply {
            placeholder = themeConfig.borderRadius.dropDown
        }

        RowDetailConfig.apply {
            cornerRadius = themeConfig.borderRadius.rowDetail
        }

        ToggleConfig.apply {
            cornerRadius = themeConfig.borderRadius.toggle
        }

        RowLargeConfig.apply {
            fontName = themeConfig.borderRadius.rowLarge
        }
    }

    /**
     * Selected and unselected item colors are both resolved from navigationMenuBackgroundColor,
     * but the bar's backgroundColor reads black700 directly. Changing
     * navigationMenuBackgroundColor therefore recolors the items and not the bar itself.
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

            backgroundColor = Color.parseColor(themeConfig.black.black700 ?: themeConfig.black.black)
        }
    }

    /**
     * Both resolved panel values take panelColor and the whole theme. lightBackgroundColor is read
     * directly, so changing panelColor leaves it as it is.
     */
    private fun applyPanelColors() {
        // Apply panel settings using SBSColorCodePicker
        PanelConfig.apply {
            darkBackgroundColor = Color.parseColor(
                SBSColorCodePicker.resolveSecondaryColor(
                    themeConfig.panelColor,
                    themeConfig
                )
            )

            borderColor = Color.parseColor(
                SBSColorCodePicker.resolveSecondaryTextColor(
                    themeConfig.panelColor,
                    themeConfig
                )
            )

            lightBackgroundColor = Color.parseColor(themeConfig.black.black100 ?: themeConfig.black.black)
        }
    }

    /**
     * Seven button colors are derived from the single buttonColor key through seven different
     * SBSColorCodePicker resolvers, each given the whole theme. The two disabled colors ignore
     * buttonColor and come from black shades, so they stay the same whatever button color the
     * theme picks.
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

            pressedBackgroundColor = Color.parseColor(
                SBSColorCodePicker.resolveTintColor(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            secondaryBackgroundColor = Color.parseColor(
                SBSColorCodePicker.resolveBackgroundTintColor(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            secondaryTextColor = Color.parseColor(
                SBSColorCodePicker.resolveLabelColorFallback(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            secondaryPressedColor = Color.parseColor(
                SBSColorCodePicker.resolveBorderTintColor(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            strokeColor = Color.parseColor(
                SBSColorCodePicker.resolveOutlineColor(
                    themeConfig.buttonColor,
                    themeConfig
                )
            )

            disabledTextColor = Color.parseColor(themeConfig.black.black300 ?: themeConfig.black.black)
            disabledBackgroundColor = Color.parseColor(themeConfig.black.black50 ?: themeConfig.white.white)
        }
    }

    /**
     * The selected tab color is parsed from the same primary.primary string as
     * ThemeConfig.primaryColor, with no fallback.
     */
    private fun applyTabColors() {
        // Apply Tab colors from SBSThemeConfig
        TabConfig.apply {
            selectedColor = Color.parseColor(themeConfig.primary.primary) // Use dynamic primary color
            indicatorColor = Color.parseColor(themeConfig.black.black700 ?: themeConfig.black.black) // Use dropdown color for indicator
        }
    }

    /**
     * Every RowLarge field here is a Color.parseColor result from black, black100, black200 or
     * onPrimary. Subtitle and divider share black100, so they get the same int.
     */
    private fun applyRowLargeColors() {
        // Apply RowLarge colors from SBSThemeConfig
        RowLargeConfig.apply {
            // Text colors
            titleColor = Color.parseColor(themeConfig.black.black) // Use icon color for titles
            subtitleColor = Color.parseColor(themeConfig.black.black100 ?: themeConfig.black.black) // Use thumb color for subtitles

            // Divider and layout
            dividerColor = Color.parseColor(themeConfig.black.black100 ?: themeConfig.black.black) // Use thumb color for dividers
            height = Color.parseColor(themeConfig.black.black) // Use icon color for height measurements

            // Spacing and sizing
            paddingStart = Color.parseColor(themeConfig.primary.onPrimary) // Use on-primary color for spacing
            iconSize = Color.parseColor(themeConfig.black.black200 ?: themeConfig.black.black) // Use track color for icon sizing
        }
    }
}
