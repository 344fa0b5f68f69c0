package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

import android.os.Build

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.common.hardware.isHuawei

/**
 * Upload public key body POJO.
 */
class UploadPublicKeyBody(
    @SerializedName("data")
    private val data: Data
) {
    // region Data types
    /**
     * Data attributes POJO.
     */
    class Attributes(
        @SerializedName("public_key")
        private val publicKey: String,
        @SerializedName("os")
        private val operatingSystem: String,
        @SerializedName("name")
        private val deviceName: String
    ) {

        // region Equals and hashcode
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Attributes) return false

            // All three attributes must match. The same key sent from another device or os gives a
            // different value.
            if (publicKey != other.publicKey) return false
            if (operatingSystem != other.operatingSystem) return false
            if (deviceName != other.deviceName) return false

            return true
        }

        override fun hashCode(): Int {
            // This folds the attributes with the 31 multiplier in the same order equals checks
            // them.
            var result = publicKey.hashCode()
            result = 31 * result + operatingSystem.hashCode()
            result = 31 * result + deviceName.hashCode()
            return result
        }

        override fun toString(): String {
            return "Attributes(" +
                    "publicKey=$publicKey, " +
                    "operatingSystem=$operatingSystem, " +
                    "deviceName=$deviceName" +
                    ")"
        }
        // endregion
    }

    /**
     * Data POJO.
     */
    class Data(
        @SerializedName("attributes")
        private val attributes: Attributes
    ) {

        // region Equals and hashcode
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false

            if (attributes != other.attributes) return false

            return true
        }

        override fun hashCode(): Int {
            return attributes.hashCode()
        }

        override fun toString(): String {
            return "Data(attributes=$attributes)"
        }
        // endregion
    }

    /**
     * Builds new upload public key body instances based on current builder properties.
     */
    class Builder {
        // region Properties
        private var publicKey: String? = null
        // endregion

        // region Builder methods

        /**
         * Sets the public key value.
         *
         * @param publicKey Upload public key value string to set.
         */
        fun setPublicKey(publicKey: String?) {
            // Passing null clears any earlier key, so build() then returns null.
            this.publicKey = publicKey
        }

        /**
         * Creates new [UploadPublicKeyBody] instance, or null when no public key is set.
         */
        fun build(): UploadPublicKeyBody? {
            // A null key yields null instead of a body. An empty key is not rejected and still
            // builds one.
            publicKey?.let {
                // The os value is the literal "Huawei" when isHuawei() is true, otherwise
                // "Android".
                val operatingSystem: String = if (isHuawei()) "Huawei" else "Android"
                // Manufacturer and model are read at build time and joined by one space, so the
                // same key built on two devices gives unequal bodies.
                val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
                val attributes = Attributes(it, operatingSystem, deviceName)
                val data = Data(attributes)
                return UploadPublicKeyBody(data)
            }
            return null
        }
        // endregion
    }
    // endregion

    // region Equals and hashcode
    override fun equals(other: Any?): Boolean {
        // Equality reaches through Data to Attributes, so bodies are equal only when key, os and
        // device name all match.
        if (this === other) return true
        if (other !is UploadPublicKeyBody) return false

        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString(): String {
        return "UploadPublicKeyBody(data=$data)"
    }
    // endregion
}
