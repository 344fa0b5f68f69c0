/*
 * Jackson-mapped serializable id and name pair; either stays null when its key is missing.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class PaymentTypes(
    @JsonProperty("id")
    val id: String?,
    @JsonProperty("name")
    val name: String?
) : Serializable
