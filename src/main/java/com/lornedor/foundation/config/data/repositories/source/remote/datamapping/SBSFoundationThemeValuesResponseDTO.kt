/*
 * Flat set of theme strings read by toThemeConfig. Its lateinit fields are non-null but unset
 * until assigned, and reading an unset one throws. The two image fields default to null.
 */
package com.lornedor.foundation.config.data.repositories.source.remote.datamapping

class SBSFoundationThemeValuesResponseDTO {
    lateinit var primaryColor: String
    lateinit var secondaryColor: String

    lateinit var grayLight: String
    lateinit var grayBase: String
    lateinit var grayMedium: String
    lateinit var grayDark: String
    lateinit var grayDarkest: String

    lateinit var fontPrimary: String
    lateinit var fontSecondary: String
    lateinit var fontTertiary: String
    lateinit var fontAccent: String
    lateinit var fontLink: String

    lateinit var buttonBackground: String
    lateinit var buttonText: String
    lateinit var buttonPrimary: String
    lateinit var buttonHover: String
    lateinit var buttonDisabled: String
    lateinit var buttonPressed: String
    lateinit var buttonFocus: String
    lateinit var buttonBorder: String
    lateinit var buttonSelected: String

    lateinit var fontFamilyPrimary: String
    lateinit var fontFamilySecondary: String

    /**
     * Feeds only the images background slot.
     */
    var imageLogo: String? = null

    /**
     * Feeds all four logo slots and the favicon.
     */
    var imageBanner: String? = null
}
