/*
 * Shows a bottom sheet whose content is built from a low-code screen DTO, and passes a button's
 * string result back to the caller. showDeleteFlyout builds the content with a
 * BankingViewModelFactory fed by a FlyoutButtonProvider. Its callback dismisses the sheet and then
 * calls the caller's action. The sheet gets a localized title only when the DTO header has title
 * text.
 */
package com.lornedor.banking.application.banking.designElements

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController

class DeleteStandingOrderFlyout(
  private var context: Context,
  private var fragmentManager: FragmentManager,
  private var screenContentView: SBSScreenViewDTO?
) {
  private fun createFlyoutContent(onDeleteButtonClicked: (String) -> Unit): View {
    return FlyoutContentView(
      context,
      null,
      screenContentView,
      BankingViewModelFactory(
        context, FlyoutButtonProvider(
          LowCodeController.PACKAGE.BANKING,
          onDeleteButtonClicked
        )
      )
    )
  }

  fun showDeleteFlyout(
    action: (String) -> Unit
  ) {
    val sbsBottomSheetFragment = SBSBottomSheetFragment()
    // The lambda captures the sheet created above, so each call dismisses only its own sheet.
    val view = this.createFlyoutContent { s ->
      sbsBottomSheetFragment.dismiss()
      action(s)
    }
    screenContentView?.header?.title?.text?.let {
      sbsBottomSheetFragment.setTitle(
        BankingLowcodeHelper.localizeText(it)
      )
    }
    // FLYOUT_TAG names the fragment inside the fragment manager.
    sbsBottomSheetFragment.showWithContent(view, fragmentManager, FLYOUT_TAG)
  }

  companion object {
    private const val FLYOUT_TAG = "flyoutTag"
  }
}
