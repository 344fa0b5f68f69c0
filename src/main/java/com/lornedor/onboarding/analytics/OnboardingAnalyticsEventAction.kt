/*
 * Fixed, human-readable action labels for onboarding events. `getActionName` returns each one
 * exactly as passed, so unlike the event names they keep spaces and capitals, as in "KYC Review
 * completed".
 */
package com.lornedor.onboarding.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventAction

sealed class OnboardingAnalyticsEventAction(private val actionName: String) : IAnalyticsEventAction {

    override fun getActionName(): String = actionName

    data object AddAccount : OnboardingAnalyticsEventAction("Add account")
    data object SelectAccount : OnboardingAnalyticsEventAction("Select account")
    data object AccountAdded : OnboardingAnalyticsEventAction("Account added")
    data object KYCReviewCompleted : OnboardingAnalyticsEventAction("KYC Review completed")
    data object SelectACard : OnboardingAnalyticsEventAction("Select a card")
    data object CardOrdered : OnboardingAnalyticsEventAction("Card ordered")
    data object OnboardingCompleted : OnboardingAnalyticsEventAction("Onboarding completed")
}
