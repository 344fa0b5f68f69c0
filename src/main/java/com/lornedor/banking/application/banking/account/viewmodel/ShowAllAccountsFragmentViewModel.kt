/*
 * Sends onboarding analytics events for the add-account flow: one when the flow starts and one
 * when an account entry is chosen. Both events use the AddAccount subcategory with the
 * "subscription" label and a SELECT click type. They differ by step and action.
 */
package com.lornedor.banking.application.banking.account.viewmodel

import androidx.lifecycle.ViewModel
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.onboarding.analytics.OnboardingAnalyticsCategory
import com.lornedor.onboarding.analytics.OnboardingAnalyticsEvent
import com.lornedor.onboarding.analytics.OnboardingAnalyticsEventAction

class ShowAllAccountsFragmentViewModel(private val analyticsController: AnalyticsController): ViewModel() {

    fun trackAddAccountStarted() {
        analyticsController.trackEvent(ClickActionEvent(OnboardingAnalyticsEvent.AddAccountStep01,
                OnboardingAnalyticsCategory(OnboardingAnalyticsCategory.OnboardingAnalyticsSubCategory.AddAccount,
                        "subscription"),
                ClickType.SELECT,
                OnboardingAnalyticsEventAction.AddAccount,
                null))
    }

    /**
     * Sends the chosen element's actionType under the workflow_code key, so the event shows which
     * workflow was picked. The start event passes null here instead.
     */
    fun trackAccountSelected(navigationElement: SBSNavigationElementDTO) {
        analyticsController.trackEvent(ClickActionEvent(OnboardingAnalyticsEvent.AddAccountStep02,
                OnboardingAnalyticsCategory(OnboardingAnalyticsCategory.OnboardingAnalyticsSubCategory.AddAccount, "subscription"),
                ClickType.SELECT,
                OnboardingAnalyticsEventAction.SelectAccount,
                MapFactory.singletonMap("workflow_code", navigationElement.actionType)))
    }
}
