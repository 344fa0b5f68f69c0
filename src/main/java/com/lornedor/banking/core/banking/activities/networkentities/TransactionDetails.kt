/*
 * Gson-mapped details of one transaction: creditor and mandate identifiers, counterparty,
 * remittance, cheque and bill references, and foreign-currency data.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * counterPartyDetails and remittance default to empty instances rather than null; the property
 * counterPartyDetails reads the JSON key counterParty, and exchangeRate is a nullable Double.
 */
data class TransactionDetails (
    @SerializedName("creditorIdNumber") val creditorIdNumber: String? = null,
    @SerializedName("mandateReference") val mandateReference: String? = null,
    @SerializedName("alternativePayee") val alternativePayee: String? = null,

    @SerializedName("counterParty") val counterPartyDetails: CounterPartyDetails? = CounterPartyDetails(),
    @SerializedName("remittance") val remittance: Remittance? = Remittance(),
    @SerializedName("chequeNo") val chequeNo: String? = null,
    @SerializedName("billReference") val billReference: String? = null,
    @SerializedName("foreignCurrency") val foreignCurrency: String? = null,
    @SerializedName("exchangeRate") val exchangeRate: Double? = null,
    @SerializedName("paymentInformationId") val paymentInformationId: String? = null
):Serializable
