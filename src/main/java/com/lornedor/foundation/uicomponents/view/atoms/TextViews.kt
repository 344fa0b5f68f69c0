/*
 * An extension that sets a text colour on any SBSFoundationTextView.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import androidx.annotation.ColorInt

/**
 * Expects a resolved ARGB colour value. Passing a colour resource id is flagged by the ColorInt
 * annotation.
 */
fun SBSFoundationTextView.applyTextColor(@ColorInt colorInt: Int) {
    this.setTextColor(colorInt)
}
