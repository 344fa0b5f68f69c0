/*
 * Customer states, looked up by exact, case-sensitive constant name; unknown or null names yield
 * null.
 */
package com.lornedor.onboarding.ui.idlegitimation

enum class CustomerState {
    INITIATED,
    PENDING,
    AWAITING_VERIFICATION_RESPONSE,
    FAILURE,
    REJECTED,
    BLOCKED,
    SUCCESS;

    companion object {
        fun findByName(value: String?): CustomerState? = values().firstOrNull { it.name == value }
    }
}
