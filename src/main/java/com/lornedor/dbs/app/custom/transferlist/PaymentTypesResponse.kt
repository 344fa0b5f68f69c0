/*
 * Gson model of a payment-types response: a list of entries, each carrying an id, a type and an
 * attributes object with code, label, description and category.
 */
package com.lornedor.dbs.app.custom.transferlist

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The list is nullable, so a response without a data key leaves it null.
 */
data class PaymentTypesResponse(
    @SerializedName("data")
    var data: List<PaymentTypesData>?
) : Serializable {
    data class PaymentTypesData(
        @SerializedName("id")
        var id: String,
        @SerializedName("type")
        var type: String,
        @SerializedName("attributes")
        var attributes: PaymentTypesAttributes
    ) : Serializable

    /**
     * Only label is declared non-null; code, description and category may be missing.
     */
    data class PaymentTypesAttributes(
        @SerializedName("code")
        var code: String?,
        @SerializedName("label")
        var label: String,
        @SerializedName("description")
        var description: String?,
        @SerializedName("category")
        var category: String?
    )
}
