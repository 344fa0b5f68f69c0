/*
 * Provides a single navigation action from proof of address to address details. The factory hides
 * the private data class, which builds its argument Bundle with addressType stored under
 * "address_type".
 */
package com.lornedor.onboarding.ui.addressInfo

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lornedor.onboarding.R

class SBSOnboardingAddressProofDocUploadFragmentDirections private constructor() {
    private data class ActionProofOfAddToAddressDetails(
            val addressType: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_proofOfAdd_to_addressDetails

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                // A fresh Bundle is built on every read of arguments.
                val result = Bundle()
                result.putString("address_type", this.addressType)
                return result
            }
    }

    companion object {
        fun actionProofOfAddToAddressDetails(addressType: String): NavDirections = ActionProofOfAddToAddressDetails(addressType)
    }
}
