/*
 * Maps error codes received as strings to a fixed set of onboarding error constants, each of which
 * holds the exact string it is matched against.
 */
package com.lornedor.onboarding.ui.common

enum class SBSOnboardingErrorMessage(val value: String) {
    RESOURCE_NOT_FOUND("resource_not_found"),
    WORKFLOW_CODE_NOT_FOUND("workflow_code_not_found"),
    WORKFLOW_NOT_ACTIVE("workflow_not_active"),
    UNEXPECTED_WORKFLOW_OPERATION("unexpected_workflow_operation"),
    VALIDATION_ERROR("validation_error"),
    WORKFLOW_STATE_NOT_FOUND("workflow_state_not_found"),
    UNKNOWN_ERROR("unknown_error"),
    SB_ONB_RETAIL_PROFILE_ALREADY_EXISTS("sb_onb_retail_profile_already_exists"),
    SB_ONB_RETAIL_ONBOARDING_NOT_SUPPORTED("sb_onb_retail_onboarding_not_supported"),
    SB_ONB_EMPLOYEE_LED_KYC_IN_PROGRESS("sb_onb_employee_led_kyc_inprogress");

    companion object {
        /**
         * Scans the constants in declaration order and returns the first one whose value equals
         * the input exactly. A null input or no match gives UNKNOWN_ERROR. For example,
         * sb_onb_employee_led_kyc_in_progress maps to UNKNOWN_ERROR, because the constant's value
         * is sb_onb_employee_led_kyc_inprogress.
         */
        fun fromValue(value: String?): SBSOnboardingErrorMessage {
            if (value != null) {
                for (message in SBSOnboardingErrorMessage.values()) {
                    if (message.value == value) {
                        return message
                    }
                }
            }
            return UNKNOWN_ERROR
        }
    }
}
