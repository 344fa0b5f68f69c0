/*
 * Holds the QR text that Gson reads from the GeneratedQR key of the static QR response.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.api.qr

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class QRStringResponse(
    @SerializedName("GeneratedQR") var qrString: String
    ) : Serializable
