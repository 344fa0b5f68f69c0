/*
 * Rebuilds the fragment's navigation argument from a Bundle using the "screen_name" key. A missing
 * key gives an empty screen name, while a key holding null throws IllegalArgumentException.
 */
package com.lornedor.onboarding.ui.addressInfo

import android.os.Bundle
import androidx.navigation.NavArgs

data class SBSOnboardingAddressProofDocUploadFragmentArgs(
        val screenName: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SBSOnboardingAddressProofDocUploadFragmentArgs {
            // Sets the loader before any values are read from the bundle.
            bundle.classLoader = SBSOnboardingAddressProofDocUploadFragmentArgs::class.java.classLoader
            val screenName : String
            if (bundle.containsKey("screen_name")) {
                screenName = bundle.getString("screen_name") ?: throw IllegalArgumentException("Argument \"screen_name\" is marked as non-null but was passed a null value.")
            } else {
                screenName = ""
            }
            return SBSOnboardingAddressProofDocUploadFragmentArgs(screenName)
        }
    }
}
