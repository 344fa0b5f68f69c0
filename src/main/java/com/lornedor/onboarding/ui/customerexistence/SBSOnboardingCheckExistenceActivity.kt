package com.lornedor.onboarding.ui.customerexistence

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.UserExistenceDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import com.lornedor.onboarding.utils.isAdditionalProfile

/**
 * First screen of the sign-up (stage "user_existence"). The start intent carries
 * digital_access_code, unique_workflow_code_new_customer,
 * unique_workflow_code_existing_retail_customer, unique_workflow_code_existing_business_customer,
 * and for an additional profile is_additional_profile and customer_id.
 *
 * The customer onboarding config decides at start: a single possible process opens the loading
 * screen for it; several let the user answer whether they are already a customer, and an existing
 * user picks the account type on SBSOnboardingExistenceCustomerAccountTypeActivity.
 */
class SBSOnboardingCheckExistenceActivity : SBSOnboardingBaseActivity() {

    private val viewModel: SBSOnboardingCheckExistenceViewModel by viewModels {
        SBSOnboardingCheckExistenceViewModelFactory(
            SBSOnboardingServiceLocator(applicationContext).getAccessToken(),
            SBSOnboardingServiceLocator(applicationContext).getUserInfo(),
            SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows(),
            SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails(),
            SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO(),
            SBSOnboardingServiceLocator(applicationContext).createCustomer(),
            SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria(),
            SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm(),
            SBSOnboardingServiceLocator(applicationContext).fetchCustomFields(),
            SBSOnboardingServiceLocator(applicationContext).getStageConfig(),
            SBSOnboardingServiceLocator(applicationContext).getCustomer(),
            SBSOnboardingServiceLocator(applicationContext).getCustomerStageData(),
            SBSOnboardingServiceLocator(applicationContext).submitStageData(),
            SBSOnboardingServiceLocator(applicationContext).cancelStage(),
            "user_existence"
        )
    }

    private var optionListData: OptionListModel.OptionListData? = null

    override fun bind(toViewModel: SBSOnboardingBaseViewModel) {
        super.bind(toViewModel)
        viewModel.getProcessTypeLiveData().observe(this) {
            handleProcessType(processType = it)
        }
        viewModel.getExistingUserTypeLiveData().observe(this) {
            openAccountTypeScreen()
        }
    }

    override fun setDataProvider(stageName: String) {
        // A profile counts as existing whenever the "customer_id" extra is present.
        val isExistingProfile = intent.getStringExtra("customer_id") != null
        updateDataProvider(
            dataProvider = UserExistenceDataProvider(
                this, stageName, viewModel.errorMessage,
                {},
                null,
                {
                    optionListData = (it as? OptionListModel.OptionListData)
                    viewModel.handleOptionError()
                },
                {
                    handleAction(it.toString())
                },
                null,
                intent.isAdditionalProfile(),
                isExistingProfile
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data provider must be set before bind and start.
        setDataProvider(viewModel.currentStageName)
        bind(viewModel)
        viewModel.start(getDataProvider(), viewModel.currentStageName, R.raw.onboarding_user_existence)
    }

    override fun canSubmit() = viewModel.canSubmit()

    /**
     * An existing user chooses between a personal and a business account next. The launch extras
     * travel on, and that screen's result goes to this screen's caller.
     */
    private fun openAccountTypeScreen() {
        val accountTypeIntent = Intent(this, SBSOnboardingExistenceCustomerAccountTypeActivity::class.java)
        accountTypeIntent.putExtras(intent)
        accountTypeIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        startActivity(accountTypeIntent)
        finish()
    }

    override fun handleAction(action: String) {
        // "next" submits the stored selection, null when none was made.
        when (action) {
            "next" -> viewModel.onExistenceOptionSelected(optionListData)
            "cancel" -> cancelOnboarding(cancellationReason = "manual_cancel_process")
            else -> super.handleAction(action)
        }
    }
}
