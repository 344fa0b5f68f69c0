/*
 * Process-wide bottom bar background and item colours for selected and unselected items; all start
 * null.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object BottomNavigationBarConfig {
    @ColorInt var backgroundColor: Int? = null
    @ColorInt var selectedItemColor: Int? = null
    @ColorInt var unselectedItemColor: Int? = null
}
