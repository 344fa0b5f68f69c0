/*
 * Hosts the manual review onboarding stage: it builds its view model from use cases taken from the
 * service locator, installs a ManualReviewDataProvider fed by the view model's review data, then
 * starts the low-code screen from a raw resource. Both the provider's buttons and a SUCCESS review
 * status end up in action, where "next" submits the stage. onCreate installs the provider and
 * binds the view model before start is called.
 */
package com.lornedor.onboarding.ui.manualreview

import android.os.Bundle

import androidx.lifecycle.ViewModelLazy

import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.ManualReviewDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel

import org.json.JSONObject

class SBSOnboardingManualReviewStageActivity : SBSOnboardingBaseActivity() {

    /**
     * The factory lambda runs only on first access, building a new SBSOnboardingServiceLocator for
     * each use case; arguments are positional, so their order must match the factory constructor.
     */
    private val viewModelLazy: Lazy<SBSOnboardingManualReviewStageViewModel> = ViewModelLazy(
        SBSOnboardingManualReviewStageViewModel::class,
        { this.viewModelStore },
        {
            SBSOnboardingManualReviewStageViewModelFactory(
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
                SBSOnboardingServiceLocator(applicationContext).getManualReviewStatusData()
            )
        },
        { this.defaultViewModelCreationExtras }
    )

    /**
     * Reading this property in onCreate is what first creates the view model.
     */
    private val viewModel get() = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        viewModel.start(getLowCodeController(), viewModel.currentStageName, R.raw.onboarding_manual_review)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the loading indicator is also hidden when returning to this
        // screen.
        setLoadingVisible(false)
    }

    override fun bindViewModel(toViewModel: SBSOnboardingBaseViewModel) {
        super.bindViewModel(toViewModel)
        // Registered from bindViewModel, which onCreate calls once, so each activity instance adds
        // one status observer.
        observeReviewStatus()
    }

    private fun observeReviewStatus() {
        // Only SUCCESS acts; any other status is ignored here and the screen stays put.
        viewModel.statusLiveData.observe(this) { status ->
            if (status == SBSOnboardingManualReviewStageViewModel.SBSOnboardingManualReviewStatus.SUCCESS) {
                proceedToNext()
            }
        }
    }

    // Back navigation is disabled on this stage.
    override fun onBackPressed() {
    }

    override fun createHeader(headerElementDTO: SBSHeaderElementDTO) {
        // Does nothing when there is no header view.
        header?.let { header ->
            setupHeader()
            headerModel =
                HeaderModel(
                    LowCodeController.PACKAGE.ONBOARDING,
                    header,
                    header.context,
                    headerElementDTO,
                    getLowCodeController()
                )
            headerModel.applyToHeader()
            // Clearing first leaves only the items populateMenu adds for this header.
            header.toolbarMenu.clear()
            headerModel.populateMenu(true, ::onHeaderMenuItemClicked)
        }
    }

    /**
     * The passed color is ignored; the theme's divider color is used instead, and if it is null no
     * background is set at all.
     */
    override fun setContentBackground(color: Int) {
        val backgroundColor = ThemeConfig.dividerColor
        backgroundColor?.let {
            super.setContentBackground(it.toInt())
        }
    }

    override fun action(identifier: String) {
        // "next" submits with a null payload; any other identifier goes to the base activity.
        when (identifier) {
            "next" -> viewModel.submitStage(null)
            else -> super.action(identifier)
        }
    }

    private fun proceedToNext() {
        action("next")
    }

    override fun setBottomLayoutPadding(
        _leftPadding: Int?,
        _rightPadding: Int?,
        _bottomPadding: Int?,
        _topPadding: Int?
    ) {
        // For the "subscription" process type, nulls are passed whatever the caller gave.
        if (Onboarding.processType == "subscription") {
            super.setBottomLayoutPadding(null, null, null, null)
        } else {
            super.setBottomLayoutPadding(_leftPadding, _rightPadding, _bottomPadding, _topPadding)
        }
    }

    override fun setDataProvider(stageName: String) {
        // The action lambda does nothing and mapValues is empty; both buttons route the string
        // form of their value through action, so a "next" value submits the stage.
        updateDataProvider(
            ManualReviewDataProvider(
                context = this,
                stageName = stageName,
                action = {},
                mapValues = emptyMap<String, Any?>(),
                uiDataObserver = viewModel.reviewDataLiveData,
                bottomButtonAction = { action(it.toString()) },
                topButtonAction = { action(it.toString()) }
            )
        )

        // When present, the extra is parsed as JSON; a malformed string makes JSONObject throw
        // JSONException.
        intent.getStringExtra("customer_data")?.let { customerData ->
            getLowCodeController().applyCustomerData(JSONObject(customerData))
        }
    }
}
