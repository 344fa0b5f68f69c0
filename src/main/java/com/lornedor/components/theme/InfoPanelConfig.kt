package com.lornedor.components.theme

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes

/// 1. Conteneur global
object InfoPanelConfig {
    @ColorInt var  backgroundColor: Int? = null

    // TITRE
    @ColorInt var  titleColor: Int? = null
    /**
     * Background colour of an ERROR panel, a packed ARGB int.
     */
    @ColorInt var  errorBackgroundColor:  Int? = null

    // MESSAGE
    @ColorInt var  messageColor: Int? = null
    @DimenRes var  messageSize:  Int? = null

    // PADDING
    @DimenRes var  padding: Int? = null

    // bordures
    @ColorInt var  borderColor: Int? = null

    // ICÔNE
    @ColorInt var iconColor: Int? = null
    var icon: Drawable? = null

    // IMAGE DE FOND
    var backgroundImage: Drawable? = null

    // BOUTON FERMER
    var closeIcon: Drawable? = null

    // ICÔNE ATTENTION
    var warningIcon: Drawable? = null
}
