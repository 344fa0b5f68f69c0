/*
 * Turns the process type of a finished flow into one confirmation analytics event and sends it.
 * trackCompletion picks a builder by process type. Each builder attaches the workflow code, the
 * unique workflow code and the version from buildWorkflowParams. Subscriptions are split into
 * add-account and add-card events by the shared filter tag.
 */
package com.lornedor.onboarding.ui.success

import androidx.lifecycle.ViewModel
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEvent
import com.lornedor.foundation.analytics.ScreenType
import com.lornedor.foundation.analytics.ScreenTypeEvent
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.analytics.OnboardingAnalyticsCategory
import com.lornedor.onboarding.analytics.OnboardingAnalyticsEvent
import com.lornedor.onboarding.analytics.OnboardingAnalyticsEventAction
import com.lornedor.onboarding.data.model.SubscriptionType

internal class SBSOnboardingActivationViewModel : ViewModel() {

    /**
     * The category's process type is fixed as "kyc_review", matching the branch in trackCompletion
     * that calls this.
     */
    private fun buildKycReviewEvent(
        workflowCode: String?,
        uniqueWorkflowCode: String?,
        workflowVersion: Int?
    ): AnalyticsEvent {
        val params = buildWorkflowParams(workflowCode, uniqueWorkflowCode, workflowVersion)

        return ScreenTypeEvent(
            eventName = OnboardingAnalyticsEvent.KYCReviewSuccess,
            category = OnboardingAnalyticsCategory(
                subCategory = OnboardingAnalyticsCategory.OnboardingAnalyticsSubCategory.Activation,
                processType = "kyc_review"
            ),
            screenType = ScreenType.CONFIRMATION,
            eventAction = OnboardingAnalyticsEventAction.KYCReviewCompleted,
            additionalProperties = params
        )
    }

    /**
     * Builds the same kind of confirmation event as the KYC builder, but with onboarding-specific
     * names and category.
     */
    private fun buildOnboardingEvent(
        workflowCode: String?,
        uniqueWorkflowCode: String?,
        workflowVersion: Int?
    ): AnalyticsEvent {
        val params = buildWorkflowParams(workflowCode, uniqueWorkflowCode, workflowVersion)

        return ScreenTypeEvent(
            eventName = OnboardingAnalyticsEvent.OnboardingSuccess,
            category = OnboardingAnalyticsCategory(
                subCategory = OnboardingAnalyticsCategory.OnboardingAnalyticsSubCategory.Activation,
                processType = "onboarding"
            ),
            screenType = ScreenType.CONFIRMATION,
            eventAction = OnboardingAnalyticsEventAction.OnboardingCompleted,
            additionalProperties = params
        )
    }

    private fun buildSubscriptionEvent(
        workflowCode: String?,
        uniqueWorkflowCode: String?,
        workflowVersion: Int?
    ): AnalyticsEvent {
        val params = buildWorkflowParams(workflowCode, uniqueWorkflowCode, workflowVersion)

        // Only a filter tag equal to the account subscription value gives the add-account event;
        // any other tag, null included, falls through to the add-card event.
        return if (Onboarding.filterTag == SubscriptionType.ACCOUNT.value) {
            ScreenTypeEvent(
                eventName = OnboardingAnalyticsEvent.AddAccountSuccess,
                category = OnboardingAnalyticsCategory(
                    subCategory = OnboardingAnalyticsCategory.OnboardingAnalyticsSubCategory.AddAccount,
                    processType = "subscription"
                ),
                screenType = ScreenType.CONFIRMATION,
                eventAction = OnboardingAnalyticsEventAction.AccountAdded,
                additionalProperties = params
            )
        } else {
            ScreenTypeEvent(
                eventName = OnboardingAnalyticsEvent.AddCardSuccess,
                category = OnboardingAnalyticsCategory(
                    subCategory = OnboardingAnalyticsCategory.OnboardingAnalyticsSubCategory.AddCard,
                    processType = "subscription"
                ),
                screenType = ScreenType.CONFIRMATION,
                eventAction = OnboardingAnalyticsEventAction.CardOrdered,
                additionalProperties = params
            )
        }
    }

    fun trackCompletion(
        processType: String,
        workflowCode: String?,
        uniqueWorkflowCode: String?,
        workflowVersion: Int?
    ) {
        // Matching is exact on the string, so any other process type gives null and nothing is
        // tracked.
        val event = when (processType) {
            "kyc_review" -> buildKycReviewEvent(workflowCode, uniqueWorkflowCode, workflowVersion)
            "onboarding" -> buildOnboardingEvent(workflowCode, uniqueWorkflowCode, workflowVersion)
            "subscription" -> buildSubscriptionEvent(workflowCode, uniqueWorkflowCode, workflowVersion)
            else -> null
        }
        // A new AnalyticsController is created on every call, and nothing is kept between calls.
        val controller = AnalyticsController()
        event?.also {
            controller.trackEvent(it)
        } ?: return
    }

    /**
     * Null arguments are dropped rather than sent as null values; for example, workflowCode "wf1"
     * with the other two null gives a map with only "workflow_code" to "wf1".
     */
    private fun buildWorkflowParams(
        workflowCode: String?,
        uniqueWorkflowCode: String?,
        workflowVersion: Int?
    ): Map<String, Any> = listOfNotNull(
        workflowCode?.let { "workflow_code" to it },
        uniqueWorkflowCode?.let { "unique_workflow_code" to it },
        workflowVersion?.let { "workflow_version" to it }
    ).toMap()
}
