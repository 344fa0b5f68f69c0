/*
 * Holds four optional settings that Gson reads from camelCase keys, each null when its key is
 * absent. It adds an is-prefixed alias for appPinForNonTrustedDevice and compares all four fields
 * one by one.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration

import com.google.gson.annotations.SerializedName

class FoundationConfig(
    @SerializedName("allowUpdateSecretQuestionAndAnswer") val allowUpdateSecretQuestionAndAnswer: Boolean? = null,
    @SerializedName("appPinForNonTrustedDevice") val appPinForNonTrustedDevice: Boolean? = null,
    @SerializedName("appPinLength") val appPinLength: Int? = null,
    @SerializedName("forceTrustDevice") val forceTrustDevice: Boolean? = null
) {

    /**
     * Computed on every read and has no backing field, so it returns exactly
     * appPinForNonTrustedDevice, null included, and Gson neither reads nor writes it.
     */
    val isAppPinForNonTrustedDevice: Boolean?
        get() = appPinForNonTrustedDevice

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FoundationConfig) return false
        if (forceTrustDevice != other.forceTrustDevice) return false
        if (appPinLength != other.appPinLength) return false
        if (appPinForNonTrustedDevice != other.appPinForNonTrustedDevice) return false
        if (allowUpdateSecretQuestionAndAnswer != other.allowUpdateSecretQuestionAndAnswer) return false
        return true
    }

    /**
     * A null adds 0 and a Boolean adds 1231 or 1237. For example, forceTrustDevice = false with
     * the others null gives 1237 * 31^3 = 36851467.
     */
    override fun hashCode(): Int {
        var result = forceTrustDevice?.hashCode() ?: 0
        result = 31 * result + (appPinLength?.hashCode() ?: 0)
        result = 31 * result + (appPinForNonTrustedDevice?.hashCode() ?: 0)
        result = 31 * result + (allowUpdateSecretQuestionAndAnswer?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FoundationConfig(forceTrustDevice=$forceTrustDevice, appPinLength=$appPinLength, appPinForNonTrustedDevice=$appPinForNonTrustedDevice, allowUpdateSecretQuestionAndAnswer=$allowUpdateSecretQuestionAndAnswer)"
    }
}
