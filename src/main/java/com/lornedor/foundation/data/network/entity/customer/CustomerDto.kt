/*
 * Models the JSON:API document for the current customer: a top-level data object with the resource
 * id and type. The customer's personal and address details sit nested in attributes.
 */
package com.lornedor.foundation.data.network.entity.customer

import com.google.gson.annotations.SerializedName

/**
 * The current customer as the customers endpoint returns it (JSON:API document).
 */
data class CustomerDto(
    @SerializedName("data")
    val data: Data?
) {
    /**
     * Every property is a nullable type, so a missing id, type or attributes key is read as null.
     * Callers have to check each level.
     */
    data class Data(
        @SerializedName("id")
        val id: String?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("attributes")
        val attributes: Attributes?
    )

    /**
     * Address fields keep the adr_ prefix of their JSON keys. birthday is held as the raw string
     * from the server, unparsed.
     */
    data class Attributes(
        @SerializedName("email")
        val email: String?,
        @SerializedName("adr_mobile")
        val adrMobile: String?,
        @SerializedName("adr_city")
        val adrCity: String?,
        @SerializedName("adr_country")
        val adrCountry: String?,
        @SerializedName("adr_post_code")
        val adrPostCode: String?,
        @SerializedName("adr_street")
        val adrStreet: String?,
        @SerializedName("customer_number")
        val customerNumber: String?,
        @SerializedName("birthplace")
        val birthplace: String?,
        @SerializedName("birthday")
        val birthday: String?,
        @SerializedName("first_name")
        val firstName: String?,
        @SerializedName("last_name")
        val lastName: String?,
        @SerializedName("nationality")
        val nationality: String?
    )
}
