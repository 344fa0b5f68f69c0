/*
 * Typed holder for this fragment's navigation argument, read back from the Bundle written by the
 * directions class.
 */
package com.lornedor.onboarding.ui.idinfo

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class SBSOnboardingIdInformationFragmentArgs(
  val documentType: String
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SBSOnboardingIdInformationFragmentArgs {
      bundle.classLoader = SBSOnboardingIdInformationFragmentArgs::class.java.classLoader
      val __documentType : String?
      if (bundle.containsKey("document_type")) {
        __documentType = bundle.getString("document_type")
        if (__documentType == null) {
          throw IllegalArgumentException("Argument \"document_type\" is marked as non-null but was passed a null value.")
        }
      } else {
        // An absent document_type key yields an empty string, while a key that is present with a
        // null value throws.
        __documentType = ""
      }
      return SBSOnboardingIdInformationFragmentArgs(__documentType)
    }
  }
}
