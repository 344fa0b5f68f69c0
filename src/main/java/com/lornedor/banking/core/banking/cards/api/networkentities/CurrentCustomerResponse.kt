/*
 * Gson model for the current customer response: a top-level data object with id and type, plus
 * optional attributes that hold the customer's profile fields as plain strings.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName

data class CurrentCustomerResponse(
    @SerializedName("data")
    val data: Data
) {
    /**
     * Attributes is nullable, so callers must handle a data object that carries only id and type.
     */
    data class Data(
        @SerializedName("id")
        val id: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("attributes")
        val attributes: Attributes?,
    ) {
        /**
         * SerializedName maps the snake_case JSON keys to camelCase properties, and the salutation
         * key lands in the property spelled saluation. Dates and phone numbers stay unparsed
         * strings.
         */
        data class Attributes(
            @SerializedName("salutation")
            val saluation: String,
            @SerializedName("cbs_identifier")
            val cbsIdentifier: String,
            @SerializedName("first_name")
            val firstName: String,
            @SerializedName("last_name")
            val lastName: String,
            @SerializedName("email")
            val email: String,
            @SerializedName("mobile_phone_number")
            val mobileNumber: String,
            @SerializedName("date_of_birth")
            val dateOfBirth: String,
            @SerializedName("birthplace")
            val birthplace: String,
            @SerializedName("nationality")
            val nationality: String,
            @SerializedName("street")
            val street: String,
            @SerializedName("city")
            val city: String,
            @SerializedName("state")
            val state: String,
            @SerializedName("postal_code")
            val postalCode: String,
            @SerializedName("country")
            val country: String,
        )
    }
}
