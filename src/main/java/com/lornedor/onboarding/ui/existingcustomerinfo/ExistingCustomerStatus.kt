package com.lornedor.onboarding.ui.existingcustomerinfo

/**
 * Outcomes of an existing-customer lookup, each bound to its key.
 */
enum class ExistingCustomerStatus(private val key: String) {
    BLOCKED("sb_onb_maximum_retry_exhausted"),
    NOT_FOUND("sb_onb_no_records_found");

    fun getKey() = key

    companion object {
        /**
         * Finds the [ExistingCustomerStatus] whose key equals the given status.
         * 
         * @param status The status key to look up.
         * @return The corresponding [ExistingCustomerStatus], or null if no match is found.
         */
        fun fromKey(status: String?): ExistingCustomerStatus? {
            // A null or unrecognised status yields null rather than throwing. Matching is exact
            // string equality, so case and spelling must match the key.
            return values().firstOrNull { it.getKey() == status }
        }
    }
}
