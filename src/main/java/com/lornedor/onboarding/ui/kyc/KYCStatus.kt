/*
 * KYC statuses, each paired with a lowercase status string that it can be resolved back from.
 */
package com.lornedor.onboarding.ui.kyc

enum class KYCStatus(val statusValue: String) {
    PENDING("pending"),
    VERIFIED("verified"),
    REJECTED("rejected"),
    EXPIRED("expired"),
    TRIGGERED("triggered");

    companion object {
        /**
         * Exact, case-sensitive match on statusValue; an unmatched string returns null.
         */
        fun findByStatusValue(kycStatus: String): KYCStatus? {
            for (e in values()) {
                if (e.statusValue == kycStatus)
                    return e
            }
            return null
        }

    }
}
