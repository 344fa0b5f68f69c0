/*
 * Builds navigation requests out of the id-info fragment: one that reopens it with a document type
 * and one argument-less next action.
 */
package com.lornedor.onboarding.ui.idinfo

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lornedor.onboarding.R

class SBSOnboardingIdInformationFragmentDirections private constructor() {
  private data class ActionSBSIDFragmentSelf(
    val documentType: String
  ) : NavDirections {
    override val actionId: Int = R.id.e

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // This key must match the one fromBundle reads, or the type falls back to an empty string.
        result.putString("document_type", this.documentType)
        return result
      }
  }

  companion object {
    fun toSelfAction(documentType: String): NavDirections = ActionSBSIDFragmentSelf(documentType)

    fun toNextAction(): NavDirections = ActionOnlyNavDirections(R.id.k)
  }
}
