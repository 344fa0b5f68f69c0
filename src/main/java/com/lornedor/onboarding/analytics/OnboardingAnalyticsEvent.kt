/*
 * Fixed event names for the onboarding flows. Each object passes its snake_case name to the
 * constructor, and `getEventName` returns it unchanged. Card events run from step 01 to 03 and
 * then success, and account events run from 01 to 02 and then success.
 */
package com.lornedor.onboarding.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventName

sealed class OnboardingAnalyticsEvent(private val eventName: String) : IAnalyticsEventName {

    override fun getEventName(): String = eventName

    data object AddCardStep01 : OnboardingAnalyticsEvent("add_card_step_01")
    data object AddCardStep02 : OnboardingAnalyticsEvent("add_card_step_02")
    data object AddCardStep03 : OnboardingAnalyticsEvent("add_card_step_03")
    data object AddCardSuccess : OnboardingAnalyticsEvent("add_card_success")

    data object AddAccountStep01 : OnboardingAnalyticsEvent("add_account_step_01")
    data object AddAccountStep02 : OnboardingAnalyticsEvent("add_account_step_02")
    data object AddAccountSuccess : OnboardingAnalyticsEvent("add_account_success")

    /**
     * Unlike the card and account events above, these two carry no step number.
     */
    data object KYCReviewSuccess : OnboardingAnalyticsEvent("kyc_review_success")
    data object OnboardingSuccess : OnboardingAnalyticsEvent("onboarding_success")

}
