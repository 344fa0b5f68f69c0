package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.foundation.lowcode.controller.FullScreenMapDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider

class IdLegitimationDataProvider(
  context: Context,
  stageName: String,
  private var action: (Any?) -> Unit,
  private var topButtonAction: (Any?) -> Unit,
  private var bottomButtonAction: ((Any?) -> Unit)? = null,
) :
  OnboardingDataProvider(context, stageName, action), StickyButtonActionDataProvider,
  FullScreenMapDataProvider {

  override fun getAction(): ((Any?) -> Unit)? {
    return action
  }

  override fun getTopButtonAction(): ((Any?) -> Unit)? {
    return topButtonAction
  }

  override fun getBottomButtonAction(): ((Any?) -> Unit)? {
    return bottomButtonAction
  }

  /**
   * The title is null until name is set.
   */
  override fun getMapTitle(): String? {
    return name
  }

  override fun getObjectDataProvider(): ObjectDataProvider? {
    return parentProvider
  }

  override fun setParentProvider(provider: ObjectDataProvider?) {
    parentProvider = provider
  }

  var name: String? = null
  /**
   * Defaults to this provider. setParentProvider(null) makes getObjectDataProvider return null.
   */
  private var parentProvider: ObjectDataProvider? = this

}
