/*
 * Hosts the basic-info onboarding screen. A factory fed with use cases from the service locator
 * builds the view model lazily. onCreate creates a BasicInfoDataProvider, binds observers and then
 * starts the stage with the onboarding_basic_info raw resource. Customer data passed in the intent
 * pre-fills the provider before the stage starts, and each next event makes the provider post the
 * full name.
 */
package com.lornedor.onboarding.ui.basicinfo

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.BasicInfoDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import org.json.JSONObject

internal class SBSOnboardingBasicInfoActivity : SBSOnboardingBaseActivity() {
    /**
     * This block runs only when viewModel is first read, which happens in onCreate. Each use case
     * comes from a separate SBSOnboardingServiceLocator built on the application context, not on
     * the activity.
     */
    private val viewModel: SBSOnboardingBasicInfoViewModel by viewModels {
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
        val getCustomerUseCase  = SBSOnboardingServiceLocator(applicationContext).getCustomer()
        val getCustomerStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomerStageData()
        val submitStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).submitStageData()
        val cancelStageUseCase = SBSOnboardingServiceLocator(applicationContext).cancelStage()
        SBSOnboardingBasicInfoViewModelFactory(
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

    override fun setDataProvider(stageName: String) {
        // The callback forwards whatever the provider emits to action, converted with toString.
        dataProvider = BasicInfoDataProvider(
            this,
            stageName,
            MutableLiveData(),
            { action(it.toString()) }
        )
        // This intent extra is optional. When it is present, it is parsed as JSON and applied to
        // the provider, and JSONObject throws on malformed text.
        intent.getStringExtra("customer_data")?.let {
            dataProvider.applyCustomerData(JSONObject(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setDataProvider must run first, because bind's observer casts dataProvider and start
        // receives it.
        setDataProvider(viewModel.currentStageName)
        bind(viewModel)
        viewModel.start(
            dataProvider,
            viewModel.currentStageName,
            R.raw.onboarding_basic_info
        )
    }

    override fun bind(toViewModel: SBSOnboardingBaseViewModel) {
        super.bind(toViewModel)
        // This observes the activity's own viewModel, not the toViewModel argument. If
        // dataProvider is not a BasicInfoDataProvider, the cast yields null and the event is
        // ignored.
        viewModel.nextEvent.observe(this) {
            (dataProvider as? BasicInfoDataProvider)?.postFullName()
        }
    }
}
