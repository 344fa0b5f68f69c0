package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

import com.google.gson.annotations.SerializedName

/**
 * Returns the data id from current [ResponsePushOtpInfo].
 *
 * @return Data id string.
 */
fun ResponsePushOtpInfo.getDataId(): String = data.id

/**
 * Response to a public key upload: the registration id and the JWE the device decrypts to prove it
 * holds the private key.
 */
class ResponsePushOtp(
    @SerializedName("data")
    val data: Data
) {
    class Data(
        @SerializedName("id")
        val id: String,
        @SerializedName("attributes")
        val attributes: Attributes
    )

    class Attributes(
        @SerializedName("jwe")
        val jwe: String
    )
}
