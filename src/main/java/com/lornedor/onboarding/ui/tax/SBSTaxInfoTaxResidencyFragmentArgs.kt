/*
 * Rebuilds the screen's arguments from a navigation bundle. A missing from_screen key falls back
 * to "tax_info", while a key present with a null value throws IllegalArgumentException.
 */
package com.lornedor.onboarding.ui.tax

import android.os.Bundle
import androidx.navigation.NavArgs

data class SBSTaxInfoTaxResidencyFragmentArgs(
    val fromScreen: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SBSTaxInfoTaxResidencyFragmentArgs {
            bundle.setClassLoader(SBSTaxInfoTaxResidencyFragmentArgs::class.java.classLoader)
            val __fromScreen : String?
            if (bundle.containsKey("from_screen")) {
                __fromScreen = bundle.getString("from_screen")
                if (__fromScreen == null) {
                    throw IllegalArgumentException("Argument \"from_screen\" is marked as non-null but was passed a null value.")
                }
            } else {
                // This default applies only when the bundle has no from_screen entry at all.
                __fromScreen = "tax_info"
            }
            return SBSTaxInfoTaxResidencyFragmentArgs(__fromScreen)
        }
    }
}
