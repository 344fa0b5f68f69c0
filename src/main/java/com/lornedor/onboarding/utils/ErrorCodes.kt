package com.lornedor.onboarding.utils

internal object ErrorCodes {
    /**
     * Reasons reported when onboarding is cancelled.
     */
    enum class OnboardingCancellationReason(val reason: String) {
        /**
         * The string that gets reported is reason ("error"), not the constant name.
         */
        ERROR(reason = "error")
    }
}
