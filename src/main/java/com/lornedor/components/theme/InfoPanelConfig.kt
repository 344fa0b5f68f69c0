package com.lornedor.components.theme

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/// Panel backgrounds, icon tints and icons, by panel type.
object InfoPanelConfig {
    @ColorInt var  successBackgroundColor: Int? = null

    // INFORMATION background
    @ColorInt var  informationBackgroundColor: Int? = null
    /**
     * Background colour of an ERROR panel, a packed ARGB int.
     */
    @ColorInt var  errorBackgroundColor:  Int? = null

    // WARNING background, INFORMATION icon tint
    @ColorInt var  warningBackgroundColor: Int? = null
    @ColorInt var  informationIconColor:  Int? = null

    // WARNING icon tint
    @ColorInt var  warningIconColor: Int? = null

    // SUCCESS icon tint
    @ColorInt var  successIconColor: Int? = null

    // ERROR icon tint, INFORMATION icon
    @ColorInt var errorIconColor: Int? = null
    var informationIcon: Drawable? = null

    // WARNING icon
    var warningIcon: Drawable? = null

    // ERROR icon
    var errorIcon: Drawable? = null

    // SUCCESS icon
    var successIcon: Drawable? = null
}
