/*
 * Builds navigation directions from the address fragment: one re-enters the same fragment with a
 * new address_type argument, the other moves to a proof-of-address destination with a screen_name
 * argument. Each private data class pairs a fixed action id with a Bundle built fresh on every
 * read of arguments, and the companion functions are the only way to create them.
 */
package com.lornedor.onboarding.ui.addressInfo

import android.os.Bundle

import androidx.navigation.NavDirections

import com.lornedor.onboarding.R

internal class SBSAddressInfoFragmentDirections private constructor() {
    private data class ActionSBSAddressFragmentSelf(
        val addressType: String,
    ) : NavDirections {
        override val actionId: Int = R.id.a

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("address_type", this.addressType)
                return result
            }
    }

    @Suppress("unused")
    private data class ActionAddressDetailsToProofOfAddress(
        val screenName: String,
    ) : NavDirections {
        override val actionId: Int = R.id.i

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("screen_name", this.screenName)
                return result
            }
    }

    companion object {
        fun actionSBSAddressFragmentSelf(addressType: String): NavDirections =
            ActionSBSAddressFragmentSelf(addressType)

        fun actionAddressDetailsToProofOfAddress(screenName: String): NavDirections =
            ActionAddressDetailsToProofOfAddress(screenName)
    }
}
