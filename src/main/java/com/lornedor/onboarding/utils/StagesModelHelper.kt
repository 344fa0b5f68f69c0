/*
 * Holds stage identifiers in PascalCase, except offerAcceptance; StagesNameHelper holds camelCase
 * counterparts, so the two sets are not interchangeable.
 */
package com.lornedor.onboarding.utils

object StagesModelHelper {
    const val OFFER_ACCEPTANCE = "offerAcceptance"
    const val USER_NOTIFICATION = "UserNotification"
    const val INTEGRATION = "Integration"
    const val CUSTOM_EXECUTION = "CustomExecution"
    const val STRONG_ID = "StrongId"
    const val PERSONAL_INFO = "PersonalInformation"
    const val LEGAL_ACCEPTANCE = "LegalAcceptance"
    const val ONBOARDING_COMPLETED = "OnboardingCompleted"
    const val CUSTOM_DATA = "CustomData"
}
