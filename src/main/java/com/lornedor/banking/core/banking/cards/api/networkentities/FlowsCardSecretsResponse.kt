/*
 * Gson model of a card-secrets response, nested as data.attributes, which holds the holder name,
 * valid-until string, PAN and CSC. Every level and field is nullable except pan.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName

data class FlowsCardSecretsResponse
constructor(
    @SerializedName("data")
    var data: Data?
) {

    data class Data
    constructor(
        @SerializedName("attributes")
        var attributes: Attributes?
    ) {
        // Gson fills fields by reflection, so a missing pan key can still leave this non-null
        // property null.
        data class Attributes
        constructor(
            @SerializedName("holder_name")
            var holderName: String?,
            @SerializedName("valid_until")
            var validUntil: String?,
            @SerializedName("pan")
            var pan: String,
            @SerializedName("csc")
            var csc: String?
        )
    }
}
