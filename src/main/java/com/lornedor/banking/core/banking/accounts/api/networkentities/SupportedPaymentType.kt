/*
 * Jackson-mapped entry of a product's payment_types list; like PaymentTypes, but with an extra
 * optional category string.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class SupportedPaymentType(
    @JsonProperty("id")
    val id: String?,
    @JsonProperty("name")
    val name: String?,
    @JsonProperty("category")
    val category: String?
) : Serializable
