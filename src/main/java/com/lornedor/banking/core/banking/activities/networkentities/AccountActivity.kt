/*
 * Models one account activity as a JSON:API resource read through Jackson, with a list display
 * block, a detail display block and optional follow-up actions, all Serializable. Each action and
 * each action detail turns its raw type string into an enum while it is constructed. The enum
 * field is null when the type is missing or unknown.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.fasterxml.jackson.annotation.JsonProperty
import com.github.jasminb.jsonapi.annotations.Id
import com.github.jasminb.jsonapi.annotations.Type
import java.io.Serializable
import java.util.Date

@Type("account_activity")
data class AccountActivity(
    @Id
    @JsonProperty("id")
    var id: String?,
    @JsonProperty("account_id")
    val accountId: String,
    @JsonProperty("displayable_list")
    val displayableList: AccountActivityAttributesDisplayableList?,
    @JsonProperty("displayable_details")
    val displayableDetails: DisplayableDetails?,
    @JsonProperty("actions")
    val actions: List<AccountActivityAction>? = null,
) : Serializable {

    data class DisplayableDetails(
        @JsonProperty("title")
        val title: String?,
        @JsonProperty("type")
        val type: String?,
        @JsonProperty("timestamp")
        val timestamp: String?,
        @JsonProperty("booking_date")
        val bookingDate: Date?,
        @JsonProperty("reference")
        var reference: String?,
        @JsonProperty("amount")
        val amount: Long,
        @JsonProperty("currency")
        val currency: String,
        @JsonProperty("iban")
        val iban: String?,
        @JsonProperty("bic")
        val bic: String?,
        @JsonProperty("expires_at")
        val expiresAt: Date?,
        @JsonProperty("source")
        val source: String?,
        @JsonProperty("status")
        val status: String?,
    ) : Serializable

    data class AccountActivityAction(
        @JsonProperty
        val type: String?,
        @JsonProperty
        val details: AccountActivityActionDetail?
    ) : Serializable {
        /**
         * This is declared in the body, so it is left out of equals, hashCode, toString and the
         * copy parameters. Copy still recomputes it through init.
         */
        var actionType: AccountActivityActionType? = null

        init {
            // The match is exact and case-sensitive: "RETURN_PAYMENT" gives RETURN_PAYMENT, while
            // "return_payment" or a null type leaves this null.
            actionType = type?.let { AccountActivityActionType.fromName(it) }
        }
    }

    /**
     * Unlike DisplayableDetails, which requires only amount and currency, this block also requires
     * a non-null timestamp and type.
     */
    data class AccountActivityAttributesDisplayableList(
        @JsonProperty
        val timestamp: String,
        @JsonProperty
        val title: String?,
        @JsonProperty
        var type: String,
        @JsonProperty
        var amount: Long,
        @JsonProperty
        val currency: String
    ) : Serializable

    data class AccountActivityActionDetail(
        @JsonProperty("amount")
        val amount: Long?,
        @JsonProperty("currency")
        val currency: String?,
        @JsonProperty("name")
        val name: String?,
        @JsonProperty("reference")
        val reference: String?,
        @JsonProperty("type")
        val type: String?,
        @JsonProperty("email")
        val email: String?,
        @JsonProperty("iban")
        val iban: String?,
        @JsonProperty("phone")
        val phone: String?,
        @JsonProperty("beneficiary_id")
        val beneficiaryId: String?
    ) : Serializable {
        var paymentType: AccountActivityPaymentType? = null

        init {
            // This is derived the same way as actionType: "SEPA_PAYIN" maps to SEPA_PAYIN, and any
            // other spelling maps to null.
            paymentType = type?.let { AccountActivityPaymentType.fromName(it) }
        }
    }

    enum class AccountActivityActionType {
        DIRECT_DEBIT_RETURNABLE,
        RETURN_PAYMENT,
        RESEND_PAYMENT;

        companion object {
            fun fromName(type: String?): AccountActivityActionType? {
                // This compares against the constant names, so a null or unmatched type returns
                // null instead of throwing as valueOf would.
                return entries.firstOrNull { it.name == type }
            }
        }
    }

    enum class AccountActivityPaymentType {
        FIDOR_PAYOUT,
        FIDOR_PAYIN,
        SEPA_PAYOUT,
        SEPA_PAYIN;

        companion object {
            fun fromName(type: String?): AccountActivityPaymentType? {
                return entries.firstOrNull { it.name == type }
            }
        }
    }
}
