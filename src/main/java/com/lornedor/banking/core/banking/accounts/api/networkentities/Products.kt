/*
 * JSON:API resource of type products, read through Jackson annotations. Every field is nullable
 * and mutable, and the payment and routing kinds map onto the PaymentType and PaymentRoutingType
 * enums.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.fasterxml.jackson.annotation.JsonProperty
import com.github.jasminb.jsonapi.annotations.Id
import com.github.jasminb.jsonapi.annotations.Type

import java.io.Serializable

@Type("products")
data class Products(
    @Id
    @JsonProperty("id")
    var id: String?,
    @JsonProperty("product_type")
    var type: String?,
    @JsonProperty
    var name: String?,
    @JsonProperty("payment_types")
    var supportedPaymentTypes: List<SupportedPaymentType>?,
    @JsonProperty("payment_type")
    var paymentType: PaymentType?,
    @JsonProperty("routing_types")
    var routingTypes: List<PaymentRoutingType>?
) : Serializable
