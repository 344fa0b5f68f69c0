/*
 * Holds camelCase stage names; several differ from StagesModelHelper values only in
 * capitalisation, so a case-sensitive comparison between the two sets fails.
 */
package com.lornedor.onboarding.utils

object StagesNameHelper {
    const val ONBOARDING_COMPLETED = "onboardingCompleted"
    const val REQUIRED_OFFER_ACCEPTANCE = "requiredOfferAcceptance"
    const val ADDITIONAL_OFFER_ACCEPTANCE = "additionalOfferAcceptance"
    const val PERSONAL_INFORMATION = "personalInformation"
    const val STRONG_ID = "strongId"
    const val LEGAL_ACCEPTANCE = "legalAcceptance"
    const val BANK_SYNC = "bankSync"
    const val USER_NOTIFICATION = "userNotification"


}
