/*
 * Runs the AML onboarding stage as a low-code screen whose bottom bar and header change with the
 * view model's status. onCreate registers a data provider and applies any customer data from the
 * intent, then binds the view model and starts it with the "aml_info" screen and a raw resource.
 * Status also drives rendering: nothing is drawn at the bottom while PROCESSING, and the header
 * shows only in WAITING or REJECTED. Actions from the data provider go through handleAction, where
 * "contact_us" opens a flyout and anything else goes to the base class.
 */
package com.lornedor.onboarding.ui.aml

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.isInvisible
import androidx.lifecycle.lifecycleScope
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.onboarding.lowcode.AMLDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

class SBSOnboardingAMLActivity: SBSOnboardingBaseActivity() {

    // Back navigation is disabled on this screen.
    override fun onBackPressed() { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        disableBackPress()

        // This is the first access to the lazily created view model, and it runs before start, so
        // the controller already holds the intent's customer data when the view model starts.
        setupDataProvider(viewModel.currentStageName)

        bindViewModel(viewModel)

        viewModel.start(getLowCodeController(), "aml_info", com.lornedor.onboarding.R.raw.aml_info)
        observeStageUpdates()
    }

    override fun renderBottomElements(bottomElements: List<SBSDesignElementDTO>?) {
        bottomLayout?.removeAllViews()

        val status = viewModel.status.value
        // While processing, the bottom layout stays empty because it was already cleared above.
        if (status == SBSOnboardingAMLViewModel.SBSOnboardingAMLStatus.PROCESSING) { return }

        // Only the contact-us button is kept, and only once the check has been rejected.
        val newBottomElements = if (bottomElements == null) { null } else {
            // For example, in WAITING every element is dropped and an empty list is rendered; a
            // null list is passed on as null.
            bottomElements.filter { element ->
                element.identifier == "aml-contact-us-button-default" && status == SBSOnboardingAMLViewModel.SBSOnboardingAMLStatus.REJECTED
            }
        }

        super.renderBottomElements(newBottomElements)
    }

    private fun observeStageUpdates() {
        viewModel.message.observe(this) {
            // The second argument is passed unchanged to the base toast helper.
            showToast(LowCodeController.PACKAGE.ONBOARDING, it!!, 1)
        }
    }

    private fun updateHeaderVisibility() {
        header?.setNavigationIconByString(null)
        // isInvisible keeps the header's layout space; a status such as PROCESSING, or a null
        // status, hides it.
        header?.let { it.isInvisible = !arrayOf(SBSOnboardingAMLViewModel.SBSOnboardingAMLStatus.WAITING, SBSOnboardingAMLViewModel.SBSOnboardingAMLStatus.REJECTED).contains(viewModel.status.value) }
    }

    override fun renderScreen(screenContentView: SBSScreenViewDTO) {
        // The blur container is emptied before each render, and header visibility is set only
        // after the base render finishes.
        blurContainer?.removeAllViews()
        super.renderScreen(screenContentView)
        updateHeaderVisibility()
    }

    override fun setBottomLayoutPadding(
        leftPadding: Int?,
        rightPadding: Int?,
        bottomPadding: Int?,
        topPadding: Int?
    ) {
        // The requested paddings are ignored and nulls are always passed instead.
        super.setBottomLayoutPadding(null, null, null, null)
    }

    fun setupDataProvider(stageName: String) {
        updateDataProvider(
        AMLDataProvider(this,
        stageName,
        {  },
        { action -> handleAction(action.toString()) }
        ))
        // The extra is parsed twice, into separate JSONObject instances; malformed JSON throws
        // JSONException here.
        intent.getStringExtra("customer_data")?.let { customerData ->
            getLowCodeController().applyCustomerData(JSONObject(customerData))
            viewModel.setCustomerMeta(JSONObject(customerData))
        }
    }

    override fun setContentBackground(color: Int) {
        // The given color is ignored; the background is set to the theme divider color only when
        // that color is non-null.
        ThemeConfig.dividerColor?.let { super.setContentBackground(it) }
    }

    override fun handleAction(action: String) {
        if (action == "contact_us") {
            showContactUsFlyout()
            return
        }

        super.handleAction(action)
    }

    private fun showContactUsFlyout() {
        // Launched in lifecycleScope, so the coroutine is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            ContactUsFlyout.showFlyout(this@SBSOnboardingAMLActivity, supportFragmentManager)
        }

    }

    /**
     * Created on first access; each of the fifteen dependencies comes from a new locator built on
     * the application context.
     */
    private val viewModel: SBSOnboardingAMLViewModel by viewModels {
        SBSOnboardingAMLViewModelFactory(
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
            SBSOnboardingServiceLocator(applicationContext).pollCustomerStageData())
    }
}
