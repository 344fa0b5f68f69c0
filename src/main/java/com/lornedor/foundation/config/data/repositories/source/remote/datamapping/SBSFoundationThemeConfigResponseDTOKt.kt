/*
 * Converts a theme search DTO into the domain SBSFoundationThemeConfig by copying strings field by
 * field. The JvmName fixes the Java-visible class that holds the extension as a static method. The
 * mapping is not one to one: several domain slots share one source value, and one source field is
 * never read. The two nullable image fields are turned into empty strings.
 */
@file:JvmName("SBSFoundationThemeConfigResponseDTOKt")

package com.lornedor.foundation.config.data.repositories.source.remote.datamapping

import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeButtonColors
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeColorConfig
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeConfig
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeFontColors
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeFontFamilies
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeGrayVariations
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeImages

/**
 * Reads nearly every lateinit field of values, so it throws UninitializedPropertyAccessException
 * if values, or any of the color or font-family strings it reads, was never assigned.
 */
fun SBSFoundationThemeConfigResponseDTO.toThemeConfig(): SBSFoundationThemeConfig {
    // Colors primary and secondary both take primaryColor, while tertiary, background, light and
    // the font highlight take secondaryColor. For images, the four logo fields and favicon take
    // imageBanner and background takes imageLogo. For example, imageBanner null with imageLogo "x"
    // yields "" for the five banner slots and "x" for background.
    return SBSFoundationThemeConfig(
        colors = SBSFoundationThemeColorConfig(
            primary = values.primaryColor,
            secondary = values.primaryColor,
            tertiary = values.secondaryColor,
            background = values.secondaryColor,
            light = values.secondaryColor,
            font = SBSFoundationThemeFontColors(
                primary = values.fontPrimary,
                secondary = values.fontSecondary,
                tertiary = values.fontTertiary,
                accent = values.fontAccent,
                highlight = values.secondaryColor,
                link = values.fontLink,
            ),
            button = SBSFoundationThemeButtonColors(
                background = values.buttonBackground,
                text = values.buttonText,
                primary = values.buttonPrimary,
                border = values.buttonBorder,
                hover = values.buttonHover,
                disabled = values.buttonDisabled,
                focus = values.buttonFocus,
                pressed = values.buttonPressed,
                selected = values.buttonSelected
            ),
            gray = SBSFoundationThemeGrayVariations(
                light = values.grayLight,
                base = values.grayBase,
                medium = values.grayMedium,
                dark = values.grayDark,
                darkest = values.grayDarkest
            )
        ),
        fontFamilies = SBSFoundationThemeFontFamilies(
            primary = values.fontFamilyPrimary,
            secondary = values.fontFamilySecondary,
        ),
        images = SBSFoundationThemeImages(
            lightAppLogo = values.imageBanner ?: "",
            lightAppLogoFullWidthImage = values.imageBanner ?: "",
            darkAppLogo = values.imageBanner ?: "",
            darkAppLogoFullWidthImage = values.imageBanner ?: "",
            background = values.imageLogo ?: "",
            favicon = values.imageBanner ?: ""
        )
    )
}
