/*
 * A JSON:API "accounts" resource read through Jackson and the jasminb jsonapi-converter, mapping
 * snake_case attribute keys onto Kotlin properties. Linked products come from the resource's
 * relationships, while goals, balances and payment types are nested inside its attributes. Callers
 * that need the available balance as the shared Amount type use balanceAvailable, which converts
 * the raw availableBalance.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.fasterxml.jackson.annotation.JsonProperty
import com.github.jasminb.jsonapi.annotations.Id
import com.github.jasminb.jsonapi.annotations.Relationship
import com.github.jasminb.jsonapi.annotations.Type
import com.lornedor.foundation.common.entity.Amount
import java.io.Serializable

@Type("accounts")
data class Account(

    @field:Id
    @JsonProperty("id")
    var id: String?,

    @JsonProperty("product_type")
    var type: String,

    @JsonProperty("account_no")
    val accountNo: String?,

    @JsonProperty("iban")
    val iban: String?,

    @JsonProperty("bban")
    val bban: String?,

    @JsonProperty("bic")
    val bic: String?,

    @JsonProperty("currency")
    val currency: String?,

    @JsonProperty("product_name")
    val productNameLegacy: String?,

    @JsonProperty("bank_product_name")
    val bankProductName: String?,

    @JsonProperty("customer_product_name")
    var customerProductName: String?,

    @JsonProperty("interest_rate")
    val interestRate: String?,

    @JsonProperty("creditor_interest_rate_frequency")
    val interestRatePeriod: String?,

    @JsonProperty("minimum_deposit")
    val minimumDeposit: Double?,

    @JsonProperty("state")
    val state: String,

    @JsonProperty("state_reason")
    val stateReason: String?,

    @JsonProperty("situations")
    val situations: List<String>?,

    @JsonProperty("created_at")
    val createdAt: String?,

    @JsonProperty("updated_at")
    val updatedAt: String?,

    @JsonProperty("opening_date")
    val openingDate: String?,

    @JsonProperty("payment_types")
    val paymentTypes: List<PaymentTypes>?,

    @JsonProperty("allowed_product_features")
    val allowedProductFeatures: List<String>?,

    @JsonProperty
    @field:Relationship("products")
    var products: List<Products>?,

    @JsonProperty("cbs_identifier")
    val cbsIdentifier: String? = null,

    @JsonProperty("out_of_sync")
    val outOfSync: Boolean? = null,

    @JsonProperty("goals")
    val accountGoals: List<AccountGoal>? = null,

    @JsonProperty("current_balance")
    val currentBalance: AmountEntity,

    @JsonProperty("available_balance")
    val availableBalance: AmountEntity,

    @JsonProperty("holder_name")
    val holderName: String = "",

    @JsonProperty("relation_type")
    val relationType: String = ""

) : Serializable {

    // Serializable so that Java serialization of an Account can also write its goals list. It has
    // no @Type, so each goal is read as a plain object inside the "goals" attribute.
    data class AccountGoal(
        @JsonProperty("id")
        val id: String,

        @JsonProperty("name")
        val name: String,

        @JsonProperty("category")
        val category: AccountGoalCategory,

        @JsonProperty("amount")
        val amount: AmountEntity,

        @JsonProperty("end_date")
        val endDate: String?,

    ) : Serializable

    // Has no backing field, so every read builds a new Amount from the current availableBalance
    // value and currency.
    val balanceAvailable: Amount get() = Amount.Builder().setAmount(availableBalance.value).setCurrency(availableBalance.currency).build()
}
