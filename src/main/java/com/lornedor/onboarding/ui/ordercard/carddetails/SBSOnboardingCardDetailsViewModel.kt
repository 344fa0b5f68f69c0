/*
 * Drives the card selection stage of an onboarding flow on top of the shared onboarding base view
 * model, which receives every use case this class takes. A caller hands a data provider and stage
 * details to start. Start stores the provider, waits for the stage's screen data to load and then
 * emits it. Separately, the view reports a chosen card through trackCardSelection, which sends one
 * click analytics event and changes no stage state.
 */
package com.lornedor.onboarding.ui.ordercard.carddetails

import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.onboarding.analytics.OnboardingAnalyticsCategory
import com.lornedor.onboarding.analytics.OnboardingAnalyticsEvent
import com.lornedor.onboarding.analytics.OnboardingAnalyticsEventAction
import com.lornedor.onboarding.data.model.LinkedProduct
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetSubscriptionStatsUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch

/**
 * Adds no use cases of its own: all fifteen constructor arguments go straight to the base class,
 * the last one by name, so whoever builds this class must supply each of them.
 */
class SBSOnboardingCardDetailsViewModel(
    getAccessTokenUseCase: GetAccessTokenUseCase,
    getUserInfoUseCase: GetUserInfoUseCase,
    getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    createCustomerUseCase: CreateCustomerUseCase,
    checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    getStageConfigUseCase: GetStageConfigUseCase,
    getCustomerUseCase: GetCustomerUseCase,
    getCustomerStageDataUseCase: GetCustomerStageDataUseCase,
    submitStageDataUseCase: SubmitStageDataUseCase,
    cancelStageUseCase: CancelStageUseCase,
    getSubscriptionStatsUseCase: GetSubscriptionStatsUseCase,
) : SBSOnboardingBaseViewModel(
    getAccessTokenUseCase,
    getUserInfoUseCase,
    getActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase,
    createCustomerUseCase,
    checkEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase,
    getStageConfigUseCase,
    getCustomerUseCase,
    getCustomerStageDataUseCase,
    submitStageDataUseCase,
    cancelStageUseCase,
    getSubscriptionStatsUseCase = getSubscriptionStatsUseCase,
) {

    /**
     * Computed on each read rather than stored, so it returns whatever stageIdentifier holds at
     * the moment of access, which is "CardSelection".
     */
    override val initialStage: String
        get() = stageIdentifier

    /**
     * Starts as "card_selection" and is a var, so it can be reassigned after construction; its
     * spelling differs from the "CardSelection" value behind initialStage.
     */
    override var currentStageName: String = "card_selection"

    /**
     * Returns at once, and the screen is emitted later from a coroutine in viewModelScope; that
     * scope is cancelled when the view model is cleared, so no emit happens after clearing.
     */
    override fun start(dataProvider: OnboardingDataProvider, stageName: String, stageIndex: Int) {
        // Set synchronously, before any loading begins, so the provider is already in place for
        // everything the coroutine below runs.
        setDataProvider(dataProvider)
        viewModelScope.launch {
            // Wait for the stage to load before showing it
            setUpScreenViewDTOAsync(stageName, stageIndex).await()
            // If the awaited load throws, await rethrows it and this emit is skipped; otherwise
            // screenViewDTO is read from the base class only after loading has finished.
            emitScreenView(screenViewDTO)
        }
    }

    /**
     * Records that the user picked a product as a card; it only sends analytics and changes no
     * state on this view model.
     */
    fun trackCardSelection(product: LinkedProduct) {
        // Each event carries the product's active workflow code and card name under fixed keys; a
        // null name is sent as an empty card_name, so a product with no name still yields one
        // event with both keys present.
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = OnboardingAnalyticsEvent.AddCardStep02,
                category = OnboardingAnalyticsCategory(
                    subCategory = OnboardingAnalyticsCategory.OnboardingAnalyticsSubCategory.AddCard,
                    processType = "subscription"
                ),
                clickType = ClickType.SELECT,
                eventAction = OnboardingAnalyticsEventAction.SelectACard,
                additionalProperties = mapOf(
                    Pair("workflow_code", product.activeWorkflowCode),
                    Pair("card_name", product.productAttributes.name.orEmpty())
                )

            )
        )
    }

    /**
     * Backs initialStage; it is a constant with no other reader shown in this class.
     */
    private val stageIdentifier = "CardSelection"

}
