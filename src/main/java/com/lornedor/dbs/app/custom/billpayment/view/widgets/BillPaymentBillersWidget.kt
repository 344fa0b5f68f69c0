/*
 * Adds a low-code widget that lists every biller from BillPaymentController as vertical menu rows.
 * One PayNewBillDataProvider serves all rows and sends each tap to navigate. Billers whose
 * billerType is "Water" open SelectWaterBillProviderActivity to pick a provider, and all other
 * billers open PayBillActivity directly.
 */
package com.lornedor.dbs.app.custom.billpayment.view.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.controller.PayNewBillDataProvider
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.view.PayBillActivity
import com.lornedor.dbs.app.custom.billpayment.view.SelectWaterBillProviderActivity
import com.lornedor.dbs.app.custom.billpayment.viewmodel.createBillerMenuElement
import com.lornedor.dbs.app.custom.billpayment.viewmodel.findBillerByName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.LinearLayoutWidget
import com.lornedor.foundation.lowcode.view.menu.MenuListModel

@SuppressLint("ViewConstructor")
internal class BillPaymentBillersWidget(
    val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    ctx: Context,
) : LinearLayoutWidget(ctx), SBSDesignElementModel {
    /**
     * Read once at construction. The same list both builds the rows and resolves taps, so a tapped
     * row always maps back into this list.
     */
    private val billers: List<Biller> = BillPaymentController.getBillers(context)

    override fun createView(): View {
        return LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL

            // biller.name is passed with each biller. navigate later finds the biller again by
            // matching the tapped element's reference through findBillerByName.
            val billerMenuElements = billers.map { biller ->
                createBillerMenuElement(biller, biller.name)
            }

            // A single provider is shared by every row, and its callback is this widget's
            // navigate.
            val dataProvider = PayNewBillDataProvider(::navigate)
            billerMenuElements.forEach { element ->
                val view = MenuListModel(packageName, element, context, dataProvider).createView()
                addView(view)
            }

        }
    }

    private fun navigate(menuElement: SBSNavigationElementDTO) {
        // Taps whose element has no reference, or whose reference matches no biller, do nothing.
        val name = menuElement.reference ?: return
        val pickedBiller = findBillerByName(name, billers) ?: return

        // This is an exact, case-sensitive match on billerType, so only the literal "Water" takes
        // the provider-selection path.
        if (pickedBiller.billerType == "Water") {
            openSelectWaterBillProvider(pickedBiller)
            return
        }
        openPayBill(pickedBiller)
    }

    private fun openPayBill(biller: Biller) {
        val intent = Intent(context, PayBillActivity::class.java).putExtra("biller", biller)
        context.startActivity(intent)
    }

    private fun openSelectWaterBillProvider(biller: Biller) {
        // The parent water biller is passed under "biller". That activity reads its items as the
        // provider list and finishes if there are none.
        val intent = Intent(context, SelectWaterBillProviderActivity::class.java)
            .putExtra("biller", biller)
        context.startActivity(intent)
    }
}
