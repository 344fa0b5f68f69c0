/*
 * Request body that sends its single field under the JSON key ScannedQRString.
 */
package com.lornedor.dbs.app.custom.qrcode.scanner.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QRCodeParserRequest(
    @SerializedName("ScannedQRString")
    val scannedString: String
) : Serializable
