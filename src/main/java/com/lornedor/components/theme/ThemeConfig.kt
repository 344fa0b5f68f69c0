/*
 * Process-wide palette of base, on-colour, text and status colours, plus a dark mode flag and a
 * status bar colour. Every field is mutable and shared by all readers, so a change made anywhere
 * shows up everywhere.
 */
package com.lornedor.components.theme

import android.graphics.Color
import androidx.annotation.ColorInt

object ThemeConfig {
    @ColorInt var primaryColor:Int? = null
    @ColorInt var secondaryColor: Int? = null
    @ColorInt var accentColor: Int?= null
    /**
     * The only non-null field: it starts as an opaque colour parsed from the hex string when the
     * object is first used, so readers need no null check.
     */
    @ColorInt var backgroundColor:Int = Color.parseColor("#F7F8F9")
    @ColorInt var surfaceColor:Int? = null
    @ColorInt var errorColor:Int? = null
    @ColorInt var successColor:Int? = null
    @ColorInt var warningColor:Int? = null
    @ColorInt var onPrimaryColor:Int? = null
    @ColorInt var onSecondaryColor:Int? = null
    @ColorInt var onBackgroundColor:Int? = null
    @ColorInt var onSurfaceColor:Int? = null
    @ColorInt var textPrimaryColor:Int? = null
    @ColorInt var textSecondaryColor:Int? = null
    @ColorInt var dividerColor:Int? = null
    @ColorInt var hintColor:Int? = null
    @ColorInt var borderColor:Int? = null
    @ColorInt var disabledColor:Int? = null
    @ColorInt var linkColor:Int? = null
    @ColorInt var iconColor:Int? = null
    @ColorInt var shadowColor:Int? = null
    /**
     * A nullable Boolean gives three states: true, false, or null while it has never been
     * assigned.
     */
    var darkMode: Boolean? = null
    @ColorInt var statusBarColor: Int? = null
}
