/*
 * Runs the existing-customer-info onboarding stage. It builds its view model lazily through a
 * factory filled from the service locator. It then registers an OnboardingDataProvider for the
 * current stage, pre-filled from customer JSON in the launching intent when present, before
 * binding and starting the view model. Errors from the base flow and from the view model's
 * notFoundError both open SBSOnboardingErrorActivity. Any try_again action, including one from the
 * data provider, is turned into finish_onboarding.
 */
package com.lornedor.onboarding.ui.existingcustomerinfo

import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels

import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import com.lornedor.onboarding.ui.kyc.SBSOnboardingErrorActivity

import org.json.JSONObject

/**
 * Onboarding stage for existing customer information; errors reported by the view model
 * open the onboarding error screen.
 */
class SBSOnboardingExistingCustomerInfoActivity : SBSOnboardingBaseActivity() {
    /**
     * This lambda runs only when no view model exists yet for this activity. After a configuration
     * change the stored view model is reused and none of these lookups run.
     */
    private val viewModel: SBSOnboardingExistingCustomerInfoViewModel by viewModels {
        // A new SBSOnboardingServiceLocator is built for each of the fourteen use cases, always
        // from the application context.
        val getAccessTokenUseCase = SBSOnboardingServiceLocator(applicationContext).getAccessToken()
        val getUserInfoUseCase = SBSOnboardingServiceLocator(applicationContext).getUserInfo()
        val getActiveWorkflowsUseCase = SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows()
        val getWorkflowDetailsUseCase = SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails()
        val getOnboardingScreenViewDTOUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO()
        val createCustomerUseCase = SBSOnboardingServiceLocator(applicationContext).createCustomer()
        val checkEligibilityCriteriaUseCase = SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria()
        val getOnboardingStageFormUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm()
        val fetchCustomFieldsUseCase = SBSOnboardingServiceLocator(applicationContext).fetchCustomFields()
        val getStageConfigUseCase = SBSOnboardingServiceLocator(applicationContext).getStageConfig()
        val getCustomerUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomer()
        val getCustomerStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomerStageData()
        val submitStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).submitStageData()
        val cancelStageUseCase = SBSOnboardingServiceLocator(applicationContext).cancelStage()
        SBSOnboardingExistingCustomerInfoViewModelFactory(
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
            cancelStageUseCase
        )
    }

    /**
     * The error model goes under the "error_data" key and is launched through the base activity's
     * error launcher, so the result comes back there.
     */
    override fun showError(sbsErrorModel: SBSErrorActivity.SBSErrorModel) {
        val intent = Intent(this, SBSOnboardingErrorActivity::class.java)
        intent.putExtra("error_data", sbsErrorModel)
        getErrorLauncher().launch(intent)
    }

    //region Lifecycle
    override fun setDataProvider(stageName: String) {
        // Navigation from the data provider is routed through this activity's action, so the
        // try_again override below applies to it as well.
        val dataProvider = OnboardingDataProvider(this, stageName, { action(it.toString()) })
        // The provider must be registered first, because the lines below read it back through
        // getDataProvider().
        updateDataProvider(dataProvider)

        // When the extra is absent the provider keeps its defaults. A string that is not valid
        // JSON makes JSONObject throw, and nothing here catches it.
        val customerData = intent.getStringExtra("customer_data")
        if (customerData != null) {
            getDataProvider().applyCustomerData(JSONObject(customerData))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading viewModel here triggers its lazy creation through the factory above.
        setDataProvider(viewModel.currentStageName)

        bind(viewModel)

        // start receives the same provider that setDataProvider just registered, so this call must
        // come after it.
        viewModel.start(getDataProvider(), viewModel.currentStageName, R.raw.onboarding_existing_customer_info)
    }

    // A retry request ends the onboarding instead
    override fun action(identifier: String) {
        // For example, "try_again" is sent on as "finish_onboarding", while "next" passes through
        // unchanged.
        super.action(if (identifier == "try_again") "finish_onboarding" else identifier)
    }
    //endregion

    override fun bind(toViewModel: SBSOnboardingBaseViewModel) {
        // The base bindings are set up before the stage-specific observer is added.
        super.bind(toViewModel)

        // The observer follows this activity's lifecycle. A null emission would throw on !!, and
        // each extra bind call adds another observer.
        viewModel.notFoundError.observe(this) { error ->
            showError(error!!)
        }
    }
}
