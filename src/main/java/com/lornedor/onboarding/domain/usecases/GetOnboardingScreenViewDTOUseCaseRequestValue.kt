/*
 * Screen lookup inputs; the list of bottom identifiers to remove is nullable.
 */
package com.lornedor.onboarding.domain.usecases

class GetOnboardingScreenViewDTOUseCaseRequestValue(
    val screenName: String,
    val defaultResource: Int,
    val bottomIdentifiersToRemove: List<String>?
)
