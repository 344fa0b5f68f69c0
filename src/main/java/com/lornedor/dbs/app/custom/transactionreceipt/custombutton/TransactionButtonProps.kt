/*
 * Holds the button's variant, label text, action key and size, read from JSON by Gson through the
 * serialized field names.
 */
package com.lornedor.dbs.app.custom.transactionreceipt.custombutton

import com.google.gson.annotations.SerializedName

data class TransactionButtonProps(
    @SerializedName("variant") val variant: String?,
    @SerializedName("text") val text: String?,
    @SerializedName("action") val action: String,
    @SerializedName("size") val size: String?
)
