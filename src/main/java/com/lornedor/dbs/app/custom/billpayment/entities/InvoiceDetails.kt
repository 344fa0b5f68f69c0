package com.lornedor.dbs.app.custom.billpayment.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * InvoiceDetails class
 *
 * Holds information regarding a bill.
 */
@Parcelize
data class InvoiceDetails(
    private val providerId: String,
    private val customerCode: String?,
    val invoiceId: String,
    val invoiceIdentificationValue: String,
    /**
     * invoiceAmount takes part in the data class equals and hashCode, so setting it changes the
     * equality of an instance already stored in a hash-based set or map.
     */
    var invoiceAmount: Double?,
    val currencyAlphaCode: String,
    private val currencyDesignation: String,
    val customerName: String,
    val providerName: String,
    private val amount: Double?,
    var uniqueCode: String?
) : Parcelable {

    val customerCodeValue: String?
        get() = customerCode

    /**
     * Returns the providerId, or the biller's provider id when the providerId is empty.
     */
    fun resolveProviderId(biller: Biller): String {
        // Only an empty providerId falls back to the biller. A blank one such as " " is returned
        // unchanged. A null biller.providerId yields "".
        if (providerId.isEmpty()) {
            return biller.providerId ?: ""
        }
        return providerId
    }
}
