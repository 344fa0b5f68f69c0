/*
 * Holds the data for one QR page: an optional QR bitmap, the account number and user name, the
 * currency, an optional requested amount and an optional QR string.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.qrcodepageradapter

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QRCodeListItem(
    @SerializedName("qrCode") val qrCode: Bitmap?,
    @SerializedName("accountNumber") val accountNumber: String,
    @SerializedName("userName") val userName: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("amount") val amount: Double?,
    @SerializedName("qrString") val qrString: String?,
): Serializable
