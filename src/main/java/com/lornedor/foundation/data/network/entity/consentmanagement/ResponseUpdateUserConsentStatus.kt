/*
 * Gson target for the reply to a consent update. It carries the same accepted, consent_identifier
 * and locale keys as the request, plus an id. accepted and consentIdentifier are readable, while
 * id and locale are private and set only by deserialization.
 */
package com.lornedor.foundation.data.network.entity.consentmanagement

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ResponseUpdateUserConsentStatus : Serializable {

    // region Properties

    @SerializedName("accepted")
    var accepted: Boolean? = null

    @SerializedName("consent_identifier")
    var consentIdentifier: String? = null

    @SerializedName("id")
    private var id: Int? = null

    @SerializedName("locale")
    private var locale: String? = null

    // endregion

    // region Equals and hashcode
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResponseUpdateUserConsentStatus) return false

        // All four fields must match for equality, and hashCode mixes the same four, with any null
        // field counting as 0, so equal replies always hash alike.
        if (accepted != other.accepted) return false
        if (consentIdentifier != other.consentIdentifier) return false
        if (id != other.id) return false
        if (locale != other.locale) return false

        return true
    }

    override fun hashCode(): Int {
        var result = accepted?.hashCode() ?: 0
        result = 31 * result + consentIdentifier.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + locale.hashCode()
        return result
    }

    override fun toString(): String {
        return "ResponseUpdateUserConsentStatus(" +
                "accepted=$accepted, " +
                "consentIdentifier=$consentIdentifier, " +
                "id=$id, " +
                "locale=$locale" +
                ")"
    }

    // endregion

}
