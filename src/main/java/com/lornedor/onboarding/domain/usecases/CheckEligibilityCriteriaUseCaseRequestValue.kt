/*
 * Carries the uuid, tag and account-list flag for an eligibility check.
 */
package com.lornedor.onboarding.domain.usecases

class CheckEligibilityCriteriaUseCaseRequestValue(
    val uuid: String,
    val tag: String,
    val accountList: Boolean
)
