package com.lornedor.foundation.config.ui.datamappers

import android.graphics.Color
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeColorConfig

/**
 * Every color string is parsed eagerly in init. Color.parseColor throws IllegalArgumentException
 * on an unrecognised format, so a single bad entry makes the whole construction fail. For example,
 * "#FF0000" becomes the opaque int 0xFFFF0000.
 */
class ThemeColors(colorConfig: SBSFoundationThemeColorConfig) {
    var primaryColor: Int // Couleur principal du theme primary
    var secondaryColor: Int // Couleur secondaire du theme secondary
    private var accentColor: Int // Couleur d'accentuation du theme tertiary
    private var backgroundColor: Int // Couleur de fond background

    val titleTextColor: Int // titre Gris original
    val bodyTextColor: Int // Corps de texte
    val captionTextColor: Int // Légende / Texte secondaire
    val linkColor: Int // Lien
    val errorColor: Int // Erreur

    // Couleurs utilisees pour le texte d’aide ou les placeholders des champs de saisie
    val hintTextColor: Int // Texte d’aide pour EditText (composant Input)

    private val buttonTextColor: Int // Texte à l'intèrieur du bouton
    private val buttonBackgroundColor: Int // Couleur du background du bouton
    val buttonBorderColor: Int // Bordure du bouton

    // Couleur d'icone
    var iconColor: Int


    init {
        primaryColor = Color.parseColor(colorConfig.primary)
        secondaryColor = Color.parseColor(colorConfig.secondary)
        accentColor = Color.parseColor(colorConfig.tertiary)
        backgroundColor = Color.parseColor(colorConfig.background)

        titleTextColor = Color.parseColor(colorConfig.font.primary)
        bodyTextColor = Color.parseColor(colorConfig.font.secondary)
        captionTextColor = Color.parseColor(colorConfig.font.tertiary)
        linkColor = Color.parseColor(colorConfig.font.link)
        errorColor = Color.parseColor(colorConfig.font.accent)

        // The hint color is a gray shade, not a font colour.
        hintTextColor = Color.parseColor(colorConfig.gray.medium)

        buttonTextColor = Color.parseColor(colorConfig.button.text)
        buttonBackgroundColor = Color.parseColor(colorConfig.button.background)
        buttonBorderColor = Color.parseColor(colorConfig.button.border)

        iconColor = Color.parseColor(colorConfig.font.highlight)

    }
}
