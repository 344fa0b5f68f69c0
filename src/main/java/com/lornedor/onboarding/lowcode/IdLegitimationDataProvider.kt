/*
 * Supplies a full-screen map's title from name and the sticky-button actions given at
 * construction. It exposes a parent object provider that is this provider itself until
 * setParentProvider replaces it.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.foundation.lowcode.controller.FullScreenMapDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider

class IdLegitimationDataProvider(
  context: Context,
  stageName: String,
  override var action: (Any?) -> Unit,
  override var topButtonAction: (Any?) -> Unit,
  override var bottomButtonAction: ((Any?) -> Unit)? = null,
) :
  OnboardingDataProvider(context, stageName, action), StickyButtonActionDataProvider,
  FullScreenMapDataProvider {

  override fun getMapTitle(): String? {
    return name
  }

  override val objectDataProvider: ObjectDataProvider?
      get() = parentProvider
  override fun setParentProvider(provider: ObjectDataProvider?) {
    parentProvider = provider
  }

  var name: String? = null
  /**
   * Starts as this provider, so objectDataProvider returns itself until setParentProvider is
   * called; passing null makes it return null.
   */
  private var parentProvider: ObjectDataProvider? = this

}
