/*
 * Request body for the static QR call, which Gson serializes under the exact key names given in
 * each SerializedName.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.api.qr

import com.google.gson.annotations.SerializedName

/**
 * Only MerchantAccountNumber and MerchantName_DBA are non-null in Kotlin. A default Gson leaves
 * the nullable fields out of the JSON when they are null, and TransactionAmount is sent as a
 * string.
 */
data class QRStringRequestData(
    @SerializedName("MerchantAccountNumber")
    val MerchantAccountNumber: String,
    @SerializedName("MerchantCategoryCode")
    val MerchantCategoryCode: String?,
    @SerializedName("MerchantGUID")
    val MerchantGUID: String?,
    @SerializedName("MerchantName_DBA")
    val MerchantName_DBA: String,
    @SerializedName("City")
    val City: String?,
    @SerializedName("TransactionPurpose")
    val TransactionPurpose: String?,
    @SerializedName("TransactionAmount")
    val TransactionAmount: String?,
    @SerializedName("PostalCode")
    val PostalCode: String?,
    @SerializedName("merchantName")
    val merchantName: String?,
    @SerializedName("merchantCity")
    val merchantCity: String?,
    @SerializedName("languagePreference")
    val languagePreference:String?,
)
