/*
 * Gson target describing one consent: its identifier, name, description, status, mandatory flag,
 * supported locales and per-locale attributes. Every field is nullable because any of them may be
 * absent from the JSON. Equality compares all eight fields, checking the attribute list element by
 * element through ConsentLocaleSpecificAttributes.equals. hashCode mixes the same eight fields, so
 * equal objects hash alike. Every field is a var, so changing one after the object is used as a
 * hashed set element or map key changes its hash.
 */
package com.lornedor.foundation.data.network.entity.consentmanagement

import com.google.gson.annotations.SerializedName

class ConsentDetails {

    // region Properties
    @SerializedName("consent_description")
    var consentDescription: String? = null

    @SerializedName("id")
    private var id: Int? = null

    @SerializedName("consent_name")
    var consentName: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("consent_identifier")
    var consentIdentifier: String? = null

    @SerializedName("mandatory")
    private var mandatory: Boolean? = null

    @SerializedName("locales")
    var locales: List<String>? = null

    @SerializedName("locale_specific_attributes")
    var localeSpecificAttributes: List<ConsentLocaleSpecificAttributes>? = null
    // endregion

    // region Equals and hashcode

    override fun hashCode(): Int {
        // A null field contributes 0. id uses ?: 0 here, and the later calls use Kotlin's nullable
        // hashCode, which returns 0 for null, so an object with every field null hashes to 0.
        var result = id?.hashCode() ?: 0
        result = 31 * result + consentIdentifier.hashCode()
        result = 31 * result + consentName.hashCode()
        result = 31 * result + consentDescription.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + locales.hashCode()
        result = 31 * result + localeSpecificAttributes.hashCode()
        result = 31 * result + mandatory.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConsentDetails) return false

        if (id != other.id) return false
        if (consentIdentifier != other.consentIdentifier) return false
        if (consentName != other.consentName) return false
        if (consentDescription != other.consentDescription) return false
        if (status != other.status) return false
        // List equality is order-sensitive, so the same locales in a different order make the
        // objects unequal.
        if (locales != other.locales) return false
        if (localeSpecificAttributes != other.localeSpecificAttributes) return false
        if (mandatory != other.mandatory) return false

        return true
    }

    override fun toString(): String {
        return "ConsentDetails(" +
                "id=$id, " +
                "consentIdentifier=$consentIdentifier, " +
                "consentName=$consentName, " +
                "consentDescription=$consentDescription, " +
                "status=$status, " +
                "locales=$locales, " +
                "localeSpecificAttributes=$localeSpecificAttributes, " +
                "mandatory=$mandatory" +
                ")"
    }

    // endregion
}
