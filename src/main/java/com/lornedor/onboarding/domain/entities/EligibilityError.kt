/*
 * Pairs an eligibility error code with an optional, possibly null, list of parameters.
 */
package com.lornedor.onboarding.domain.entities

data class EligibilityError(
    val code: String,
    val params: List<Any?>?,
)
