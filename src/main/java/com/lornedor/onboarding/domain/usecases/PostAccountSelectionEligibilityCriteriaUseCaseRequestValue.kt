/*
 * Holds the uuid and account id sent with an eligibility criteria post.
 */
package com.lornedor.onboarding.domain.usecases

class PostAccountSelectionEligibilityCriteriaUseCaseRequestValue(val uuid: String, val accountId: String)
