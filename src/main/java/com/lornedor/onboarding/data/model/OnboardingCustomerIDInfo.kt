/*
 * Holds a customer's identity-document details, filled by Gson from the id_type, id_no,
 * issue_date, expiry_date and issuing_country keys. Setters are private, so other code can only
 * read them. Each value stays null when its key is missing, and equals, hashCode and toString all
 * cover all five values.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

class OnboardingCustomerIDInfo {
    @SerializedName("id_type")
    var idType: String? = null
        private set

    @SerializedName("id_no")
    var idNo: String? = null
        private set

    @SerializedName("issue_date")
    var issueDate: String? = null
        private set

    @SerializedName("expiry_date")
    var expiryDate: String? = null
        private set

    @SerializedName("issuing_country")
    var issuingCountry: String? = null
        private set

    /**
     * Compares all five values in turn, and null matches null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnboardingCustomerIDInfo) return false
        if (idType != other.idType) return false
        if (idNo != other.idNo) return false
        if (issueDate != other.issueDate) return false
        if (expiryDate != other.expiryDate) return false
        if (issuingCountry != other.issuingCountry) return false
        return true
    }

    /**
     * A null value counts as 0, which keeps the hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = idType?.hashCode() ?: 0
        result = 31 * result + (idNo?.hashCode() ?: 0)
        result = 31 * result + (issueDate?.hashCode() ?: 0)
        result = 31 * result + (expiryDate?.hashCode() ?: 0)
        result = 31 * result + (issuingCountry?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OnboardingCustomerIDInfo(idType=$idType, idNo=$idNo, issueDate=$issueDate, expiryDate=$expiryDate, issuingCountry=$issuingCountry)"
    }
}
