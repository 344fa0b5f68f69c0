/*
 * Gson target holding one locale's consent description, with its own id and the id of the consent
 * configuration it belongs to. Instances sit in the localeSpecificAttributes list of
 * ConsentDetails, whose equality checks each element with the equals below. All four fields take
 * part in both equals and hashCode.
 */
package com.lornedor.foundation.data.network.entity.consentmanagement

import com.google.gson.annotations.SerializedName

class ConsentLocaleSpecificAttributes {

    // region Properties
    @SerializedName("id")
    private var id: Int? = null

    @SerializedName("consent_configuration_id")
    private var consentConfigurationId: Int? = null

    @SerializedName("locale")
    var locale: String? = null

    @SerializedName("consent_description")
    var consentDescription: String? = null
    // endregion

    // region Equals and hashcode

    override fun hashCode(): Int {
        // Each step is h = 31 * h + field hash, with null counting as 0. With only locale set, id
        // and configuration id leave h at 0 and the null description adds 0, so the result is 31
        // times the locale string's hash.
        var result = id?.hashCode() ?: 0
        result = 31 * result + consentConfigurationId.hashCode()
        result = 31 * result + locale.hashCode()
        result = 31 * result + consentDescription.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConsentLocaleSpecificAttributes) return false

        if (id != other.id) return false
        if (consentConfigurationId != other.consentConfigurationId) return false
        if (locale != other.locale) return false
        if (consentDescription != other.consentDescription) return false

        return true
    }

    override fun toString(): String {
        return "ConsentLocaleSpecificAttributes(" +
                "id=$id, " +
                "consentConfigurationId=$consentConfigurationId, " +
                "locale=$locale, " +
                "consentDescription=$consentDescription" +
                ")"
    }

    // endregion
}
