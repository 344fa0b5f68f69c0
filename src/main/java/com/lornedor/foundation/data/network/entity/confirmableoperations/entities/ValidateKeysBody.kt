package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

import com.google.gson.annotations.SerializedName

/**
 * Validate keys body POJO: the decrypted content of the JWE the key upload answered with.
 */
class ValidateKeysBody(
    @SerializedName("data")
    private val data: Data
) {
    class Attributes(
        @SerializedName("decrypted_data")
        val decryptedData: String
    )

    class Data(
        @SerializedName("attributes")
        val attributes: Attributes
    )

    /**
     * Builds a body, or null when no decrypted data is set.
     */
    class Builder {
        private var decryptedData: String? = null

        fun setDecryptedData(decryptedData: String?): Builder {
            this.decryptedData = decryptedData
            return this
        }

        fun build(): ValidateKeysBody? = decryptedData?.let { ValidateKeysBody(Data(Attributes(it))) }
    }
}
