/*
 * Describes the navigation action from the FATCA screen to tax residency, carrying a from_screen
 * string argument.
 */
package com.lornedor.onboarding.ui.tax

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.navigation.NavDirections

import com.lornedor.onboarding.R

class SBSTaxInfoFatcaFragmentDirections {
  private data class ActionSBSTaxInfoFatcaFragmentToSBSTaxInfoTaxResidencyFragment(
    private val fromScreen: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.f

    /**
     * Builds a new Bundle on each access, holding fromScreen under the "from_screen" key.
     */
    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putString("from_screen", this.fromScreen)
        return result
      }
  }

  public companion object {
    /**
     * The only way to build this action, since the data class is private.
     */
    public fun toTaxResidency(fromScreen: String): NavDirections =
        ActionSBSTaxInfoFatcaFragmentToSBSTaxInfoTaxResidencyFragment(fromScreen)
  }
}
