/*
 * Holds one account entry as read through Gson's serialized names and passed between Android
 * components as a Parcelable, and converts its attributes into shared types. The entry id and type
 * stay private and reach other code only through toAccount, while availableAmount and toAccount
 * both take their money values from the nested available balance detail.
 */
package com.lornedor.dbs.app.custom.billpayment.entities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.AmountEntity
import com.lornedor.foundation.common.entity.Amount
import kotlinx.parcelize.Parcelize

/**
 * LIBAccountData class.
 *
 * Holds one account entry of a LIBAccountsResponse.
 */
@Parcelize
data class LIBAccountData(
    @SerializedName("id")
    private val id: String,
    @SerializedName("type")
    private val type: String,
    @SerializedName("attributes")
    val attributes: LIBAccountAttributes
) : Parcelable {

    /**
     * Builds an Amount from the available balance.
     */
    val availableAmount: Amount get() = Amount.Builder().setAmount(attributes.availableBalance.value).setCurrency(attributes.availableBalance.currency).build()

    /**
     * Maps this entry to the core banking Account entity.
     */
    fun toAccount(): Account = with(attributes) {
        // Arguments up to cbsIdentifier and outOfSync are positional, so any reordering shifts
        // values into the wrong Account fields. A missing bic or state is passed as an empty
        // string, and holderName is always empty.
        Account(
            this@LIBAccountData.id,
            this@LIBAccountData.type,
            accountNo,
            iban,
            bban,
            bic ?: "",
            currency,
            productNameLegacy,
            null,
            customerProductName,
            null,
            null,
            null,
            state ?: "",
            stateReason,
            situations,
            null,
            null,
            null,
            null,
            null,
            null,
            cbsIdentifier,
            outOfSync,
            currentBalance = AmountEntity(availableBalance.currency, availableBalance.value),
            availableBalance = AmountEntity(availableBalance.currency, availableBalance.value),
            holderName = ""
        )
    }
}
