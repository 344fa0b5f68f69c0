/*
 * Maps low-code field keys to texts of one transaction, so that DataProvider can resolve mapping
 * fields against it. Each key reads a property of the model or of its nested details. Null values
 * and unknown keys both become empty strings, so a lookup never returns null. As a result, callers
 * cannot tell a missing value from an unknown key.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list.view

import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

internal class TransactionDataProvider(
    private val model: TransactionHubViewModel
) : ObjectDataProvider {

    /**
     * Some keys read differently named properties. The counter-party bank key returns the bank's
     * id, the exchange-rate key reads percentage, the subject key reads reference, and the address
     * key reads detailsText. creationDate is produced by formatTimestamp, not stored as text.
     */
    override fun getValue(key: String): String =
        when (key) {
            // --- Simple fields ---
            "activities.address" -> model.detailsText.orEmpty()
            "activities.counterPartyAccount" -> model.accountNumber.orEmpty()
            "activities.counterPartyAccountTitle" -> model.globalAccountLabel.orEmpty()
            "activities.counterPartyBank" -> model.details?.counterPartyDetails?.bank?.id.orEmpty()
            "activities.counterPartyBankTitle" -> model.bankCodeLabel.orEmpty()
            "activities.counterPartyTitle" -> model.partyLabel.orEmpty()
            "activities.counterPartyName" -> model.payeeName.orEmpty()
            "activities.amount" -> model.amountText.orEmpty()
            "activities.date" -> model.formattedValueDate.orEmpty()
            "activities.exchangeRate" -> model.percentage.orEmpty()
            "activities.subject" -> model.reference.orEmpty()
            "activities.creationDate" -> model.formatTimestamp().orEmpty()


            // --- Nested details fields ---

            "activities.foreignCurrency" ->
                model.details?.foreignCurrency.orEmpty()
            "activities.counterPartyDetailsName" ->
                model.details?.counterPartyDetails?.name.orEmpty()
            "activities.cpCountryCode" ->
                model.details?.counterPartyDetails?.countryCode.orEmpty()

            "activities.chequeNo" ->
                model.details?.chequeNo.orEmpty()
            "activities.mandateReference" ->
                model.details?.mandateReference.orEmpty()
            "activities.billReference" ->
                model.details?.billReference.orEmpty()
            "activities.creditorIdentificationNumber" ->
                model.details?.creditorIdNumber.orEmpty()
            "activities.alternativePayee" ->
                model.details?.alternativePayee.orEmpty()
            "activities.remittanceDescription" ->
                model.details?.remittance?.description.orEmpty()

            else -> ""
        }
}
