/*
 * Wraps the self-navigation action that reopens the tax-residency screen, carrying from_screen in
 * its argument bundle.
 */
package com.lornedor.onboarding.ui.tax

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lornedor.onboarding.R

class SBSTaxInfoTaxResidencyFragmentDirections private constructor() {
    private data class ActionSBSTaxInfoTaxResidencyFragmentSelf(
        val fromScreen: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_SBSTaxInfoTaxResidencyFragment_self

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The key matches the one SBSTaxInfoTaxResidencyFragmentArgs.fromBundle reads, so
                // the value survives the round trip.
                result.putString("from_screen", this.fromScreen)
                return result
            }
    }

    companion object {
        fun actionSelf(fromScreen: String): NavDirections = ActionSBSTaxInfoTaxResidencyFragmentSelf(fromScreen)
    }
}
