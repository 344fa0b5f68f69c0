/*
 * Gson target recording a user's answer to one consent: whether it was accepted and which consent
 * identifier it answers, plus a private id and locale that only deserialization sets. It is
 * Serializable. equals and hashCode compare all four fields, so two statuses for the same consent
 * that differ only in locale are unequal.
 */
package com.lornedor.foundation.data.network.entity.consentmanagement

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ConsentStatus : Serializable {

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

    override fun hashCode(): Int {
        // Null fields contribute 0 through ?: 0 and Kotlin's nullable hashCode, so a status with
        // every field unset hashes to 0.
        var result = accepted?.hashCode() ?: 0
        result = 31 * result + consentIdentifier.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + locale.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConsentStatus) return false

        if (accepted != other.accepted) return false
        if (consentIdentifier != other.consentIdentifier) return false
        if (id != other.id) return false
        if (locale != other.locale) return false

        return true
    }

    override fun toString(): String {
        return "ConsentStatus(" +
                "accepted=$accepted, " +
                "consentIdentifier=$consentIdentifier, " +
                "id=$id, " +
                "locale=$locale" +
                ")"
    }

    // endregion
}
