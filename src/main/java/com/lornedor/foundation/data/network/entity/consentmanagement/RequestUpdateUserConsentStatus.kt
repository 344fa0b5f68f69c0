/*
 * Body sent to update one consent answer, holding the accepted flag, the consent identifier and
 * the locale. The fields are private vals, set once through the constructor and written out by
 * Gson when serializing.
 */
package com.lornedor.foundation.data.network.entity.consentmanagement

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Request POJO class to update a user consent status.
 */
class RequestUpdateUserConsentStatus(
    // region Properties
    @SerializedName("accepted")
    private val accepted: Boolean?,
    @SerializedName("consent_identifier")
    private val consentIdentifier: String?,
    @SerializedName("locale")
    private val locale: String?
    // endregion
): Serializable {

    // region Equals and hashcode
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestUpdateUserConsentStatus) return false

        if (accepted != other.accepted) return false
        if (consentIdentifier != other.consentIdentifier) return false
        if (locale != other.locale) return false

        return true
    }

    override fun hashCode(): Int {
        // Null contributes 0, and a Boolean hashes to 1231 for true. With accepted true and the
        // other fields null, the steps give 1231, then 38161, then 1182991.
        var result = accepted.hashCode()
        result = 31 * result + consentIdentifier.hashCode()
        result = 31 * result + locale.hashCode()
        return result
    }

    override fun toString(): String {
        return "RequestUpdateUserConsentStatus(" +
                "accepted=$accepted, " +
                "consentIdentifier=$consentIdentifier, " +
                "locale=$locale" +
                ")"
    }
    // endregion

}
