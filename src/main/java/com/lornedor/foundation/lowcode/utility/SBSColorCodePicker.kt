/*
 * Resolves colour-mode names such as "primary", "black", "white" or a custom theme name into
 * colour strings taken from an SBSThemeConfig. Each resolver picks the role it needs: fill, text,
 * 50/100/600 shade or "on" colour. Names that are not built in are passed to findCustomColor,
 * which searches the theme's custom list. Resolvers with a non-null return type always fall back
 * to a built-in colour. Resolvers returning String? yield null when no custom entry matches.
 */
package com.lornedor.foundation.lowcode.utility

import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSThemeConfig
import com.lornedor.foundation.data.network.entity.lowcode.configuration.colors.SBSCustomColor

class SBSColorCodePicker {
    companion object {

        /**
         * Matches names case-insensitively and returns the first custom entry whose name matches.
         * It returns null when none does, including when the list is empty.
         */
        fun findCustomColor(colorMode: String, sbsThemeConfig: SBSThemeConfig): SBSCustomColor? {
            return sbsThemeConfig.custom.find {
                it.name.equals(colorMode, ignoreCase = true)
            }
        }

                /**
                 * Example: "Brand" with a custom entry named "brand" returns that entry's custom
                 * value. An unknown name returns primary.primary.
                 */
                fun resolveBackgroundColor(backgroundColorCode: String, themeConfig: SBSThemeConfig): String {
            return when (backgroundColorCode.lowercase()) {
                "primary" -> themeConfig.primary.primary
                "black" -> themeConfig.black.black
                "white" -> themeConfig.white.white
                else -> {
                    findCustomColor(backgroundColorCode, themeConfig)?.custom
                        ?: themeConfig.primary.primary
                }
            }
        }

        /**
         * This mirrors resolveBackgroundColor but returns the "on" colour of each mode, so text
         * contrasts with that background. Unknown names fall back to onPrimary.
         */
        fun resolveTextColor(colorCode: String, themeConfig: SBSThemeConfig): String {
            return when (colorCode.lowercase()) {
                "primary" -> themeConfig.primary.onPrimary
                "black" -> themeConfig.black.onBlack
                "white" -> themeConfig.white.onWhite
                else -> {
                    findCustomColor(colorCode, themeConfig)?.onCustom
                        ?: themeConfig.primary.onPrimary
                }
            }
        }

        /**
         * There is no "white" branch, so "white" is looked up as a custom name. A missing entry
         * falls to black50, and then to black if black50 is null.
         */
        fun resolveSecondaryColor(colorMode: String, themeConfig: SBSThemeConfig): String {
            return when (colorMode.lowercase()) {
                "primary" -> themeConfig.primary.primary50 ?: themeConfig.primary.primary
                "black" -> themeConfig.black.black50 ?: themeConfig.black.black
                else -> {
                    findCustomColor(colorMode, themeConfig)?.custom50
                        ?: themeConfig.black.black50 ?: themeConfig.black.black
                }
            }
        }

        /**
         * Same shape as resolveSecondaryColor, using the 100 shades. Custom entries use custom100,
         * falling back to black100 and then black.
         */
        fun resolveSecondaryTextColor(colorMode: String, themeConfig: SBSThemeConfig): String {
            return when (colorMode.lowercase()) {
                "primary" -> themeConfig.primary.primary100 ?: themeConfig.primary.primary
                "black" -> themeConfig.black.black100 ?: themeConfig.black.black
                else -> {
                    findCustomColor(colorMode, themeConfig)?.custom100
                        ?: themeConfig.black.black100 ?: themeConfig.black.black
                }
            }
        }

        /**
         * Only "primary" is built in here. "black" and "white" are treated as custom names and
         * give null unless such an entry exists.
         */
        fun resolveLabelColor(colorMode: String, sbsThemeConfig: SBSThemeConfig): String? {
            return when {
                "primary".equals(colorMode, ignoreCase = true) -> sbsThemeConfig.primary.primary

                else -> findCustomColor(colorMode, sbsThemeConfig)?.custom
            }
        }
        /**
         * Returns exactly what resolveLabelColor returns for every input.
         */
        fun resolveLabelColorFallback(colorMode: String, sbsThemeConfig: SBSThemeConfig): String? {
            return when {
                "primary".equals(colorMode, ignoreCase = true) -> sbsThemeConfig.primary.primary

                else -> findCustomColor(colorMode, sbsThemeConfig)?.custom
            }
        }

        /**
         * "primary" gives the primary600 shade. A custom mode gives its 100 shade, or null when
         * the name is unknown.
         */
        fun resolveTintColor(colorMode: String, sbsThemeConfig: SBSThemeConfig): String? {
            return when {
                "primary".equals(colorMode, ignoreCase = true) -> sbsThemeConfig.primary.primary600

                else -> findCustomColor(colorMode, sbsThemeConfig)?.custom100
            }
        }

        /**
         * Returns the foreground colour for the mode: onPrimary for "primary", otherwise the
         * custom entry's onCustom.
         */
        fun resolveAccentColor(colorMode: String, sbsThemeConfig: SBSThemeConfig): String? {
            return when {
                "primary".equals(colorMode, ignoreCase = true) -> sbsThemeConfig.primary.onPrimary

                else -> findCustomColor(colorMode, sbsThemeConfig)?.onCustom
            }
        }

        /**
         * "primary" gives white, while a custom mode gives its onCustom colour.
         */
        fun resolveBackgroundTintColor(colorMode: String, sbsThemeConfig: SBSThemeConfig): String? {
            return when {
                "primary".equals(colorMode, ignoreCase = true) -> sbsThemeConfig.white.white

                else -> findCustomColor(colorMode, sbsThemeConfig)?.onCustom
            }
        }

        /**
         * For "primary" the border uses the neutral black100 shade rather than a primary shade.
         */
        fun resolveBorderTintColor(colorMode: String, sbsThemeConfig: SBSThemeConfig): String? {
            return when {
                "primary".equals(colorMode, ignoreCase = true) -> sbsThemeConfig.black.black100

                else -> findCustomColor(colorMode, sbsThemeConfig)?.custom100
            }
        }

        fun resolveOutlineColor(colorMode: String, sbsThemeConfig: SBSThemeConfig): String? {
            return when {
                "primary".equals(colorMode, ignoreCase = true) -> sbsThemeConfig.primary.primary600

                else -> findCustomColor(colorMode, sbsThemeConfig)?.custom
            }
        }

        /**
         * This differs from resolveBackgroundColor only in its last fallback: an unknown name
         * returns white instead of primary.
         */
        fun resolveBackgroundColorWithWhiteFallback(
            backgroundColorCode: String,
            themeConfig: SBSThemeConfig
        ): String {
            return when (backgroundColorCode.lowercase()) {
                "primary" -> themeConfig.primary.primary
                "black" -> themeConfig.black.black
                "white" -> themeConfig.white.white
                else -> {
                    findCustomColor(backgroundColorCode, themeConfig)?.custom
                        ?: themeConfig.white.white
                }
            }
        }

        /**
         * Example: "white" returns primary.primary, and an unknown custom name returns
         * white.onWhite.
         */
        fun resolveContrastColor(colorCode: String, themeConfig: SBSThemeConfig): String {
            return when (colorCode.lowercase()) {
                "primary" -> themeConfig.primary.onPrimary
                "black" -> themeConfig.black.onBlack
                "white" -> themeConfig.primary.primary
                else -> {
                    findCustomColor(colorCode, themeConfig)?.onCustom
                        ?: themeConfig.white.onWhite
                }
            }
        }
    }
}
