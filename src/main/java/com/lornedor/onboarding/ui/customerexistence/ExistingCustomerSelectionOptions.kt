/*
 * Lists four options, each tied to a string code, with a lookup from code to option.
 */
package com.lornedor.onboarding.ui.customerexistence

enum class ExistingCustomerSelectionOptions(val value: String) {
    YES("yes"),
    NO("no"),
    PERSONAL_USER("existing_customer_account_type_personal"),
    BUSINESS_USER("existing_customer_account_type_business");

    companion object {
        fun findByValue(value: String?): ExistingCustomerSelectionOptions? {
            // A null or unmatched input gives null, and matching is exact and case-sensitive.
            return values().firstOrNull { it.value == value }
        }
    }
}
