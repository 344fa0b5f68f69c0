/*
 * Gson model of the breakdown reply: a CRC validity value plus the fields parsed from the QR
 * payload, each mapped by its SerializedName key. Everything is Serializable, so the response and
 * its parsed data can be passed as one object, for example in a Bundle.
 */
package com.lornedor.dbs.app.custom.qrcode.scanner.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QRCodeParserResponse(
    @SerializedName("crcValid")
    val crcValid: String,
    @SerializedName("parsedData")
    val parsedData: ParsedData
) : Serializable {
    /**
     * Flat set of QR fields in which every value, amounts and fees included, stays a String.
     * Numeric parsing is left to callers. Only merchantAccountNumber and currency are declared
     * non-null.
     */
    data class ParsedData(
        @SerializedName("payloadFormatIndicator")
        val payloadFormatIndicator: String?,
        @SerializedName("pointOfInitiation")
        val pointOfInitiation: String?,
        @SerializedName("mspBIC")
        val mspBIC: String?,
        @SerializedName("merchantGUID")
        val merchantGUID: String?,
        @SerializedName("merchantAccountNumber")
        val merchantAccountNumber: String,
        @SerializedName("merchantCategoryCode")
        val merchantCategoryCode: String?,
        @SerializedName("currency")
        val currency: String,
        @SerializedName("transactionAmount")
        val transactionAmount: String?,
        @SerializedName("tipOrConvenienceIndicator")
        val tipOrConvenienceIndicator: String?,
        @SerializedName("fixedConvenienceFee")
        val fixedConvenienceFee: String?,
        @SerializedName("fixedConvenienceFeePercentage")
        val fixedConvenienceFeePercentage: String?,
        @SerializedName("countryCode")
        val countryCode: String?,
        @SerializedName("merchantName_DBA")
        val merchantName_DBA: String?,
        @SerializedName("city")
        val city: String?,
        @SerializedName("postalCode")
        val postalCode: String?,
        @SerializedName("phoneNumber")
        val phoneNumber: String?,
        @SerializedName("storeLabel")
        val storeLabel: String?,
        @SerializedName("terminalNumber")
        val terminalNumber: String?,
        @SerializedName("transactionPurpose")
        val transactionPurpose: String?,
        @SerializedName("additionalConsumerDataRequest")
        val additionalConsumerDataRequest: String?,
        @SerializedName("merchantTaxID")
        val merchantTaxID: String?,
        @SerializedName("languagePreference")
        val languagePreference: String?,
        @SerializedName("merchantName")
        val merchantName: String?,
        @SerializedName("merchantCity")
        val merchantCity: String?,
        @SerializedName("contextOfTransaction")
        val contextOfTransaction: String?,
        @SerializedName("TTC")
        val TTC: String?,
        @SerializedName("remarks")
        val remarks: String?
    ) : Serializable {
        // Prefers merchantName, then merchantName_DBA, and returns an empty string when both are
        // null or empty. For example, merchantName "" with merchantName_DBA "Cafe" gives "Cafe".
        fun getMerchantDisplayName(): String {
            return if (!merchantName.isNullOrEmpty()) {
                // The contract of isNullOrEmpty lets merchantName smart-cast to String here.
                merchantName
            } else if (!merchantName_DBA.isNullOrEmpty()) {
                merchantName_DBA
            } else {
                ""
            }
        }
    }
}
