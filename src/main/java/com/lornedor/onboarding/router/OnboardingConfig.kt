package com.lornedor.onboarding.router

import java.io.Serializable

/**
 * The OnboardingConfig contains the necessary information to start the onboarding flow
 *
 * @param workflowCode must not be null, represent the workflow code for the new customer
 * @param workflowCodeForExistingRetail represent the workflow code for the retail existing
 * customer
 * @param workflowCodeForExistingBusiness represent the workflow code for the business existing
 * customer
 * @param digitalAccessCode the digital access code of the onboarding
 * @param registerOnly the register-only flag
 * @see OnboardingConfig.create
 */
data class OnboardingConfig(
    val workflowCode: String,
    val workflowCodeForExistingRetail: String?,
    val workflowCodeForExistingBusiness: String?,
    val digitalAccessCode: String,
    val registerOnly: Boolean,
) : Serializable {
    companion object {
        @JvmStatic
        fun create(
            workflowCode: String,
            workflowCodeForExistingRetail: String?,
            workflowCodeForExistingBusiness: String?,
            digitalAccessCode: String,
            registerOnly: Boolean,
        ) = OnboardingConfig(
            workflowCode,
            workflowCodeForExistingRetail,
            workflowCodeForExistingBusiness,
            digitalAccessCode,
            registerOnly
        )
    }
}
