/*
 * Pairs each subscription kind with its string value.
 */
package com.lornedor.onboarding.data.model

enum class SubscriptionType(val value: String) {
    ACCOUNT("add-account"),
    CARD("add-card");

    companion object {
        /**
         * Exact, case-sensitive match; null or unknown input returns null instead of throwing.
         */
        fun findByValue(findValue: String?): SubscriptionType? {
            for (type in values()) {
                if (type.value == findValue) {
                    return type
                }
            }
            return null
        }
    }
}
