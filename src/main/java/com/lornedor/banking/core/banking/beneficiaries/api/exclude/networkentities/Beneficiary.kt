/*
 * Holds one beneficiary resource from a JSON:API response, together with the payment-type
 * attributes that get attached later.
 */
package com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities

import com.fasterxml.jackson.annotation.JsonProperty
import com.github.jasminb.jsonapi.annotations.Id
import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesAttributes
import java.io.Serializable

/**
 * paymentTypeAttributes is a var because PayeesListItems assigns it on this same instance.
 */
data class Beneficiary(
    @JsonProperty("id") @Id val id: String?,
    @SerializedName("attributes") val attributes: BeneficiaryAttributes,
    var paymentTypeAttributes: PaymentTypesAttributes
) : Serializable
