/*
 * Gson-mapped payee of a payment, read from JSON keys of the same names. Only accountId and
 * accountIdType are typed non-null; the contact, address, country and bank fields may be absent.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, so nested PayeeBank must also serialize for an instance to be written out.
 */
data class PaymentsPayee(

        @SerializedName("accountId")
        var accountId: String,

        @SerializedName("accountIdType")
        var accountIdType: String,

        @SerializedName("name")
        var name: String?,

        @SerializedName("addressLine1")
        var addressLine1: String?,

        @SerializedName("addressLine2")
        var addressLine2: String?,

        @SerializedName("city")
        var city: String?,

        @SerializedName("postcode")
        var postcode: String?,

        @SerializedName("countryCode")
        var countryCode: String?,

        @SerializedName("bank")
        var bank: PayeeBank?

): Serializable
