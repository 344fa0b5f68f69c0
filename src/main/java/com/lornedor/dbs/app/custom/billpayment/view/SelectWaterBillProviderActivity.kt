/*
 * Shows the providers listed under a water biller and opens bill payment for the one the user
 * taps. The biller comes from the "biller" intent extra, and its items become the provider list.
 * That list fills a screen layout loaded from a bundled JSON resource through the view model. Taps
 * come back through PayNewBillDataProvider to navigate. navigate reads the biller field that
 * onCreate stored, so it depends on onCreate having run first.
 */
package com.lornedor.dbs.app.custom.billpayment.view

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import com.anbesabank.anbesaplus.R
import com.lornedor.dbs.app.custom.billpayment.controller.PayNewBillDataProvider
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.viewmodel.SelectWaterBillProviderViewModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.extensibility.ExternalLowCodeActivity
import com.lornedor.foundation.lowcode.utility.parseJsonResource

internal class SelectWaterBillProviderActivity : ExternalLowCodeActivity(LowCodeController.PACKAGE.BANKING) {
    private val viewModel: SelectWaterBillProviderViewModel by viewModels()

    private var biller: Biller? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 33 (TIRAMISU) and above the typed getParcelableExtra overload is used, and older
        // versions use the untyped one.
        biller =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(
                "biller",
                Biller::class.java
            ) else intent.getParcelableExtra("biller")

        // If the extra is missing or has no items, the activity finishes at once without showing
        // anything.
        biller?.items?.let {
            showBillers(it)
        } ?: finish()
    }

    private fun showBillers(billers: List<Biller>) {
        // If parsing returns null, the method returns before rendering, and the activity stays
        // open with no screen content.
        val screenDTO = parseJsonResource(
            R.raw.bill_payment_select_water_bill_default,
            SBSScreenViewDTO::class
        ) ?: return
        val populatedScreenDTO = viewModel.populateScreen(billers, screenDTO)
        renderScreen(
            populatedScreenDTO,
            PayNewBillDataProvider(this::navigate)
        )
    }

    private fun navigate(menuElement: SBSNavigationElementDTO) {
        // The element's reference is used as the name passed to findBillerByName. Elements without
        // a reference, or with no matching item, are ignored.
        val name = menuElement.reference ?: return
        val pickedBiller =
            biller?.items?.let { viewModel.findBillerByName(name, it) } ?: return

        openPayBill(pickedBiller)
    }

    private fun openPayBill(biller: Biller) {
        val intent = Intent(this, PayBillActivity::class.java).putExtra("biller", biller)
        startActivity(intent)
    }
}
