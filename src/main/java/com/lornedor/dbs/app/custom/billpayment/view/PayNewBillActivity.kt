/*
 * Lists the billers a user can pay and sends each selection to the right next screen. onResume
 * loads the bundled layout, lets PayNewBillViewModel populate it and renders it. A navigation tap
 * is resolved to a biller through viewModel.billers. Water billers open the provider chooser,
 * billers without items open PayBillActivity directly, and all others get a subcategory bottom
 * sheet. In that sheet an option must be selected, which sets billerOption, before the action
 * button runs; the button then opens PayBillActivity with the biller tagged on that option.
 */
package com.lornedor.dbs.app.custom.billpayment.view

import android.content.Intent

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.anbesabank.anbesaplus.R
import com.lornedor.dbs.app.custom.billpayment.controller.PayNewBillDataProvider
import com.lornedor.dbs.app.custom.billpayment.controller.SubcategoryFlyoutDataProvider
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.viewmodel.PayNewBillViewModel
import com.lornedor.dbs.app.custom.billpayment.viewmodel.findBillerByName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.extensibility.ExternalLowCodeActivity
import com.lornedor.foundation.lowcode.utility.parseJsonResource

import kotlinx.coroutines.launch

class PayNewBillActivity : ExternalLowCodeActivity(LowCodeController.PACKAGE.BANKING) {

    private val viewModel by viewModels<PayNewBillViewModel>()
    private var billerOption: SubcategoryFlyoutDataProvider.BillerOptionListData? = null

    private fun getSubcategoryFlyout(biller: Biller): SBSScreenViewDTO? {
        // A failed parse of the flyout resource returns null, and navigate then shows no sheet.
        val flyoutMenu = parseJsonResource(
            R.raw.bill_payment_choose_subcategory_flyout_default, SBSScreenViewDTO::class
        ) ?: return null

        // Only the header title's text is replaced with the biller's name; when the header or
        // title is null the flyout keeps its default.
        flyoutMenu.header?.let { header -> header.title = header.title?.copy(text = biller.name) }
        return flyoutMenu
    }

    private fun loadData() {
        val menu = parseJsonResource(
            R.raw.bill_payment_pay_new_bill_default, SBSScreenViewDTO::class
        ) ?: return

        // The screen rendered is the result the view model returns, not the raw parsed menu.
        val modifiedMenu = viewModel.populateScreen(this, menu)

        renderScreen(
            modifiedMenu, PayNewBillDataProvider(
            onNavigation = { option: SBSNavigationElementDTO -> navigate(option) },
        )
        )
    }

    private fun navigate(menu: SBSNavigationElementDTO) {
        // The element's reference is used as the biller name, so a null reference or an unknown
        // name makes the tap do nothing.
        val billerName = menu.reference ?: return
        val biller = findBillerByName(billerName, viewModel.billers) ?: return

        // This exact, case-sensitive check runs before the items check, so a Water biller with
        // subcategories still goes to the provider chooser.
        if (biller.billerType == "Water") {
            openWaterBillProvider(biller = biller)
            return
        }

        // Both a null and an empty items list count as having no subcategories.
        if (biller.items.isNullOrEmpty()) {
            openPayBill(biller)
            return
        }

        lifecycleScope.launch {
            getSubcategoryFlyout(biller)?.let { flyoutMenu ->
                showBottomSheet(
                    flyoutMenu,
                    LowCodeController.PACKAGE.BANKING,
                    SubcategoryFlyoutDataProvider(biller,
                        onOptionSelection = { option: Any -> onOptionSelection(option) },
                        action = { actionName: String -> action(actionName) })
                )
            }
        }
    }

    private fun onOptionSelection(option: Any) {
        // Any option that is not a BillerOptionListData sets billerOption to null, and action will
        // then open nothing.
        billerOption = option as? SubcategoryFlyoutDataProvider.BillerOptionListData
    }

    private fun openPayBill(biller: Biller?) {
        val intent = Intent(this, PayBillActivity::class.java)
        intent.putExtra("biller", biller)
        startActivity(intent)
    }

    private fun openWaterBillProvider(biller: Biller?) {
        val intent = Intent(this, SelectWaterBillProviderActivity::class.java)
        intent.putExtra("biller", biller)
        startActivity(intent)
    }

    fun action(identifier: String) {
        // The action name is ignored, and the sheet is dismissed even if no biller can be opened
        // afterwards.
        dismissBottomSheet()
        openPayBill(billerOption?.getTag() as? Biller ?: return)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here rebuilds the screen every time the activity comes back to the foreground,
        // for example after returning from PayBillActivity.
        loadData()
    }
}
