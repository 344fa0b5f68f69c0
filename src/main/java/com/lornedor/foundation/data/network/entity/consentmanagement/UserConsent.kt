/*
 * Pairs a consent's details with the user's status for that consent; the status defaults to null
 * when not given.
 */
package com.lornedor.foundation.data.network.entity.consentmanagement

import java.io.Serializable

class UserConsent(
    // region Properties
    val consentDetails: ConsentDetails,
    val consentStatus: ConsentStatus? = null
    // endregion
): Serializable {
    // region Equals and hashcode
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserConsent) return false

        if (consentDetails != other.consentDetails) return false
        if (consentStatus != other.consentStatus) return false

        return true
    }

    override fun hashCode(): Int {
        var result = consentDetails.hashCode()
        // A missing status adds 0, so a UserConsent without a status hashes to 31 times the hash
        // of its details.
        result = 31 * result + (consentStatus?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserConsent(consentDetails=$consentDetails, consentStatus=$consentStatus)"
    }
    // endregion
}
