/*
 * Runs an onboarding screen that shows a list of options and moves on once one is chosen. A
 * check-existence view model is built from service-locator use cases. A UserExistenceDataProvider
 * is installed whose callbacks store the chosen option and route button actions. The view model is
 * then started with that provider and a raw resource. Because "next" sends whatever option was
 * last stored, a selection callback must fire before it.
 */
package com.lornedor.onboarding.ui.customerexistence

import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels

import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.UserExistenceDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import com.lornedor.onboarding.utils.ErrorCodes
import com.lornedor.onboarding.utils.isAdditionalProfile

internal class SBSOnboardingExistenceCustomerAccountTypeActivity : SBSOnboardingBaseActivity() {

    /**
     * The viewModels delegate runs this factory once, on first access. Every dependency comes from
     * a new SBSOnboardingServiceLocator built on the application context.
     */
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
            "existing_customer_account_type"
        )
    }

    // Horizontal padding is always cleared on this screen
    override fun applyContentPadding(
        leftPadding: Int?,
        rightPadding: Int?,
        bottomPadding: Int?,
        topPadding: Int?
    ) {
        super.applyContentPadding(null, null, bottomPadding, topPadding)
    }

    override fun bind(toViewModel: SBSOnboardingBaseViewModel) {
        super.bind(toViewModel)
        // The observer follows this activity's lifecycle. Each process-type value goes to
        // handleProcessType.
        viewModel.getProcessTypeLiveData().observe(this) {
            this@SBSOnboardingExistenceCustomerAccountTypeActivity.handleProcessType(
                processType = it
            )
        }
    }

    /**
     * Stays null until the option-list callback fires, and becomes null again if a payload is not
     * OptionListData.
     */
    private var optionListData: OptionListModel.OptionListData? = null

    override fun setDataProvider(stageName: String) {
        val errorMessage = viewModel.errorMessage
        val isAdditionalProfile = intent.isAdditionalProfile()
        // The profile counts as existing whenever the intent carries a "customer_id" extra,
        // whatever its value.
        val isExistingProfile = intent.getStringExtra("customer_id") != null
        updateDataProvider(
            dataProvider = UserExistenceDataProvider(this, stageName, errorMessage,
                {},
                null,
                {
                    // The safe cast means an unexpected payload clears the stored selection
                    // instead of throwing.
                    optionListData = (it as? OptionListModel.OptionListData)
                    viewModel.handleOptionError()
                },
                {
                    // Every action payload is turned into a string, so only the exact texts "next"
                    // and "cancel" take effect in handleAction.
                    handleAction(it.toString())
                },
                null,
                isAdditionalProfile,
                isExistingProfile
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: the provider must exist before bind and before start, because start
        // receives getDataProvider().
        val currentStageName = viewModel.currentStageName
        setDataProvider(currentStageName)
        bind(viewModel)
        viewModel.start(getDataProvider(), viewModel.currentStageName, R.raw.onboarding_existing_customer_account_type)
    }

    override fun canSubmit() = viewModel.canSubmit()

    override fun handleCancelResult(data: Intent?): Boolean {
        val isAdditionalProfile = intent.isAdditionalProfile()
        // For additional profiles the sticky buttons are published again. The result is true only
        // when Onboarding.finished is set and there is no "customer_id" extra.
        if (isAdditionalProfile) {
            val dataProvider = getDataProvider()
            (dataProvider as? UserExistenceDataProvider)?.publishStickyButtons()
            return Onboarding.finished && intent.getStringExtra("customer_id") == null
        } else {
            // If data is null the reason is null, so the check fails and false is returned.
            val result = data?.getStringExtra("reason")
            return result == ErrorCodes.OnboardingCancellationReason.ERROR.reason && viewModel.canSubmit()
        }
    }

    override fun handleAction(action: String) {
        // Any other action string falls through without effect.
        when (action) {
            "next" -> viewModel.onExistenceOptionSelected(
                optionListData
            )
            "cancel" -> cancelOnboarding(
                cancellationReason = "manual_cancel_process"
            )
        }
    }
}
