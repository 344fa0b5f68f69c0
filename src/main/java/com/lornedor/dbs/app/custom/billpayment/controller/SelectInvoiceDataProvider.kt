/*
 * Fills an option list screen with one entry per invoice, in the given order. Each entry shows the
 * customer name, the provider name and the formatted amount. The caller supplies the selection
 * callback and the action handler, and the errorObserver passed in serves as the title LiveData.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import androidx.lifecycle.LiveData
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel

class SelectInvoiceDataProvider(
    private val data: List<InvoiceDetails>,
    private var onOptionSelected: (Any) -> Unit,
    private var errorObserver: LiveData<*>,
    override val action: (String) -> Unit
) : OptionListDataProvider, ActionScreenDataProvider {
    override fun getTitleLiveData() = errorObserver

    override fun getStateLiveData(): LiveData<Any>? = null
    /**
     * Builds new wrappers on every call, and no option starts checked.
     */
    override fun getOptions(): List<OptionListModel.OptionListData> {
        val listData = arrayListOf<InvoiceSelectionDetails>()
        for (billerItem in data) {
            listData.add(InvoiceSelectionDetails(billerItem))
        }
        return listData
    }

    class InvoiceSelectionDetails(private val invoice: InvoiceDetails) :
        OptionListModel.OptionListData {
        override fun getTitle() = invoice.customerName
        override fun getDetail() = invoice.providerName
        /**
         * The amount is parsed from invoiceAmount.toString(). If there is no amount or formatting
         * yields null, the footer is empty.
         */
        override fun getFooter(): String {
            // For example, an invoiceAmount of 250.5 becomes the text "250.5" and is combined with
            // the invoice's currencyAlphaCode before formatting.
            return invoice.invoiceAmount?.let { Amount.Builder().setAmountFromText(it.toString())
                .setCurrency(invoice.currencyAlphaCode).build()
                .formatAmount(true) } ?: ""
        }

        /**
         * The tag is the InvoiceDetails itself, not a copy of its fields.
         */
        override fun getTag() = invoice
        override fun isChecked() = false
    }

    override fun getSelectionAction() = onOptionSelected

}
