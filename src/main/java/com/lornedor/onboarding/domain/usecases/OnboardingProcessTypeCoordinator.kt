/*
 * Decides whether back navigation is allowed in an onboarding flow, using a flag fixed at
 * construction that says whether an additional profile is required.
 */
package com.lornedor.onboarding.domain.usecases

class OnboardingProcessTypeCoordinator(private val isAdditionalProfileRequired: Boolean) :
    SBSOnboardingProcessTypeCoordinator{
    // Without a last stage, back navigation depends on the additional profile and the screen option.
    override fun isBackNavigationEnabled(
        lastStage: String?,
        isScreenOptionEnabled:Boolean?,
        isNotFirstPageInMultiStage: Boolean?
    ): Boolean {
        // A non-null last stage always allows going back. With a null stage, a required additional
        // profile blocks it; otherwise only a screen option of exactly true allows it. So a null
        // stage with no profile and a null option gives false.
        return if(lastStage == null && isNotFirstPageInMultiStage == true && isAdditionalProfileRequired){
            false
        }else if(lastStage == null && isNotFirstPageInMultiStage == true){
            isScreenOptionEnabled == true
        }else if(lastStage == null && isAdditionalProfileRequired){
            false
        }else if(lastStage == null){
            isScreenOptionEnabled == true
        }else {
            true
        }

    }
}
