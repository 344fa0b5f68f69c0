/*
 * Navigation arguments for the address fragment, holding one address type string that defaults to
 * empty. fromBundle reads the address_type key, treating an absent key as empty but a key present
 * with a null value as an error.
 */
package com.lornedor.onboarding.ui.addressInfo

import android.os.Bundle

import androidx.navigation.NavArgs

internal data class SBSAddressInfoFragmentArgs(
    val addressType: String = "",
) : NavArgs {

    @Suppress("unused")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SBSAddressInfoFragmentArgs {
            // Lets the bundle unparcel its values with this module's class loader.
            bundle.classLoader = SBSAddressInfoFragmentArgs::class.java.classLoader
            val __addressType : String?
            if (bundle.containsKey("address_type")) {
                __addressType = bundle.getString("address_type")
                // addressType is non-null, so an explicit null cannot fall back to the default.
                if (__addressType == null) {
                    throw IllegalArgumentException("Argument \"address_type\" is marked as non-null but was passed a null value.")
                }
            } else {
                __addressType = ""
            }
            return SBSAddressInfoFragmentArgs(
                addressType = __addressType,
            )
        }
    }
}
