/*
 * Entry screen of the onboarding flow. It shows a loading layout and loads launch data from its
 * intent into the shared Onboarding object. It then binds a ViewModel built from use cases fetched
 * through the service locator, and routes. A KYC review with no workflow code goes to identity
 * verification and this screen closes. Every other case continues in startOnboardingFlow from the
 * base activity.
 */
package com.lornedor.onboarding.ui.loading

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.kyc.SBSOnboardingVerifyIdentityActivity

class SBSOnboardingLoadingActivity : SBSOnboardingBaseActivity() {

    /**
     * The factory lambda runs only when the ViewModel is first created, on its first access in
     * onCreate, when applicationContext is already available. A ViewModel retained across a
     * configuration change skips this lambda. Each use case comes from its own new
     * SBSOnboardingServiceLocator instance.
     */
    private val viewModel by viewModels<SBSOnboardingLoadingViewModel> {
        SBSOnboardingLoadingViewModelFactory(
            accessTokenUseCase = SBSOnboardingServiceLocator(applicationContext).getAccessToken(),
            userInfoUseCase = SBSOnboardingServiceLocator(applicationContext).getUserInfo(),
            activeWorkflowsUseCase = SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows(),
            workflowDetailsUseCase = SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails(),
            onboardingScreenViewDTOUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO(),
            createCustomerUseCase = SBSOnboardingServiceLocator(applicationContext).createCustomer(),
            checkEligibilityCriteriaUseCase = SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria(),
            onboardingStageFormUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm(),
            fetchCustomFieldsUseCase = SBSOnboardingServiceLocator(applicationContext).fetchCustomFields(),
            stageConfigUseCase = SBSOnboardingServiceLocator(applicationContext).getStageConfig(),
            customerUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomer(),
            customerStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomerStageData(),
            submitStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).submitStageData(),
            cancelStageUseCase = SBSOnboardingServiceLocator(applicationContext).cancelStage(),
            subscriptionStatsUseCase = SBSOnboardingServiceLocator(applicationContext).getSubscriptionStats()
        )
    }

    private fun checkKycReviewAndRoute() {
        // A KYC review without a workflow code goes straight to identity verification.
        if (Onboarding.processType == "kyc_review" && Onboarding.uniqueWorkflowCode == null) {
            val verifyIntent = Intent(this, SBSOnboardingVerifyIdentityActivity::class.java)
            // FORWARD_RESULT sends any result the verification screen sets back to whoever started
            // this activity. finish() then removes the loader from the back stack, so Back does
            // not return to it.
            verifyIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            startActivity(verifyIntent)
            finish()
        } else {
            startOnboardingFlow()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sbs_onboarding_activity_loading)
        // Runs before the routing check below, which reads Onboarding.processType and
        // Onboarding.uniqueWorkflowCode.
        Onboarding.readIntent(intent)
        bindViewModel(viewModel)
        checkKycReviewAndRoute()
    }
}
