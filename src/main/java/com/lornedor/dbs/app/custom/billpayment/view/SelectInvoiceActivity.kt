/*
 * Lets the user choose one invoice from a list passed in by the caller and returns it as an
 * activity result. onCreate reads the invoice list and a single invoice from the intent, then
 * loadData renders the bundled selection layout with the list. Selecting a row stores the invoice
 * tagged on it. The confirm action sends that invoice back under "key_invoice_list" with RESULT_OK
 * and closes the screen.
 */
package com.lornedor.dbs.app.custom.billpayment.view

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.anbesabank.anbesaplus.R
import com.lornedor.dbs.app.custom.billpayment.controller.SelectInvoiceDataProvider
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.extensibility.ExternalLowCodeActivity
import com.lornedor.foundation.lowcode.utility.parseJsonResource
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

class SelectInvoiceActivity : ExternalLowCodeActivity(LowCodeController.PACKAGE.BANKING) {

    companion object

    private val selectionLiveData = MutableLiveData<Any>()

    private var selectedInvoice: InvoiceDetails? = null

    /**
     * The identifier is ignored, so any action the provider reports is treated as confirmation.
     */
    private fun confirmButton(identifier: String) {
        val invoice = selectedInvoice
        // With nothing selected the button does nothing and the screen stays open, with no result
        // set.
        if (invoice != null) {
            // "Done" flow — return the selected invoice to the caller
            val returnIntent = Intent()
            returnIntent.putExtra("key_invoice_list", invoice)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    private var invoices: List<InvoiceDetails>? = null
    private var invoiceList: InvoiceDetails? = null

    private fun loadData() {
        val menu = parseJsonResource(
            R.raw.invoice_selection_default, SBSScreenViewDTO::class
        ) ?: return

        renderScreen(
            menu, SelectInvoiceDataProvider(
            data = invoices ?: emptyList(),
            onOptionSelected = { option: Any -> onInvoiceSelected(option) },
            errorObserver = selectionLiveData,
            action = { identifier: String -> confirmButton(identifier) }
        )
        )
    }

    private fun onInvoiceSelected(option: Any?) {
        // Rows that are not OptionListData are ignored and keep the earlier selection; a row whose
        // tag is not an InvoiceDetails clears it.
        val data = option as? OptionListModel.OptionListData ?: return
        selectedInvoice = data.getTag() as? InvoiceDetails
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without extras, invoices stays null and loadData shows an empty list.
        if (intent.extras != null) {
            // The typed overloads are used on API 33 and above, and the untyped calls on older
            // versions.
            invoices = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableArrayListExtra(
                    "invoices",
                    InvoiceDetails::class.java
                )
            } else intent.getParcelableArrayListExtra("invoices")
            invoiceList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    "key_invoice_list",
                    InvoiceDetails::class.java
                )
            } else intent.getParcelableExtra("key_invoice_list")
        }
        loadData()
    }
}
