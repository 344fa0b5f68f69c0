/*
 * Shows a bottom sheet whose body is a flyout content view built from the given screen DTO, using
 * a banking view model factory backed by a banking data provider. Each call to show creates a new
 * sheet, sets its title from the DTO header, attaches the content under a fixed fragment tag
 * through the supplied fragment manager, then keeps and returns that sheet.
 */
package com.lornedor.banking.application.banking.cards.view.cardordered

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController

class OrderedCardInfoContentView(private val context: Context,
                                 private val fragmentManager: FragmentManager,
                                 private val screenDto: SBSScreenViewDTO) {

    companion object {
        private const val FLYOUT_TAG = "orderedcardinfo.flyout"
    }

    private var bottomSheet : SBSBottomSheetFragment? = null

    private fun createContentView(): View {
        return FlyoutContentView(context, null, screenDto, BankingViewModelFactory(context, DataProvider(LowCodeController.PACKAGE.BANKING)))
    }

    private fun applyHeaderTitle(bottomSheet: SBSBottomSheetFragment) {
        // No title is set when the DTO has no header; the header's title text goes through banking
        // localization before being applied.
        screenDto.header?.let { header ->
            val headerText = BankingLowcodeHelper.localizeText(header.title?.text ?: "")
            bottomSheet.setTitle(headerText)
        }
    }

    fun show() : SBSBottomSheetFragment {
        val bottomSheet = SBSBottomSheetFragment()
        // The title is applied to the new sheet before it is shown with its content.
        applyHeaderTitle(bottomSheet)
        bottomSheet.showWithContent(
            createContentView(),
            fragmentManager,
            FLYOUT_TAG
        )

        // Every call replaces the stored reference, and a sheet from an earlier call is not
        // dismissed here.
        this.bottomSheet = bottomSheet
        return bottomSheet
    }
}
