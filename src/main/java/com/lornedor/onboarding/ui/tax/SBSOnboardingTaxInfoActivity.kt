/*
 * Runs the tax-information onboarding stage. In onCreate it builds a TaxInfoDataProvider for the
 * view model's current stage, seeds it with customer JSON from the intent when that extra is
 * present, binds the view model and starts it with the tax_info raw resource. It also changes
 * vertical spacing so that spaces under the no-TIN-reason field and the TIN toggle panel show or
 * hide through callbacks the provider invokes. Navigation to the current stage, screen tracking,
 * back presses and the "next-screen"/"continue" actions are each redirected before reaching the
 * base activity.
 */
package com.lornedor.onboarding.ui.tax

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.isVisible
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.components.molecules.SBSToggle
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.textfield.TextFieldModel
import com.lornedor.foundation.lowcode.view.toggle.SBSToggleModel
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.TaxInfoDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.IOnboardingFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import org.json.JSONObject

class SBSOnboardingTaxInfoActivity : SBSOnboardingMultiScreenBaseActivity() {

    /**
     * The viewModels delegate creates the view model lazily on first access, using fourteen
     * dependencies, each from a fresh SBSOnboardingServiceLocator on applicationContext.
     */
    private val viewModel: SBSOnboardingTaxViewModel by viewModels { SBSOnboardingTaxViewModelFactory(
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
        SBSOnboardingServiceLocator(applicationContext).cancelStage()) }

    // Returns true when a space was added below the TIN toggle panel
    private fun addSpaceForTinToggle(view: View, screenView: IOnboardingFragment): Boolean {
        // The safe casts make any panel whose first child is not a LinearLayout starting with an
        // SBSToggle return false rather than throw.
        if (view is SBSPanel) {
            val layout = (view as ViewGroup).children.firstOrNull() as? LinearLayout
            val tinToggle = layout?.children?.firstOrNull() as? SBSToggle
            // The identifier check reads the provider's "tin_available" model, not the found
            // toggle view, so any panel that starts with a toggle qualifies while that model
            // matches.
            if (tinToggle != null && (getDataProviderOrNull()?.getFieldModel("tin_available") as? SBSToggleModel)?.dto?.identifier == "tin-number-toggle") {
                val panelSpace = createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.BIG)
                screenView.setupBottomView(panelSpace)
                (getDataProviderOrNull() as? TaxInfoDataProvider)?.onUsResidentChangeExtra = { isVisible -> panelSpace.isVisible = isVisible }
                return true
            }
        }
        return false
    }

    override fun addViewSpacing(view: View, screenView: IOnboardingFragment) {
        if (view is SBSTextField) {
            // This check also reads the provider model rather than the view, so while it matches,
            // every text field gets no spacing at all and the no-TIN check below is skipped.
            if ((dataProvider.getFieldModel("tin_number") as? TextFieldModel)?.designElement?.identifier == "tax-info-tin") return
            if ((dataProvider.getFieldModel("no_tin_reason") as? TextFieldModel)?.designElement?.identifier == "tax-info-no-tin-reason") {
                val panelSpace = createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.BIG)
                screenView.setupBottomView(panelSpace)
                (dataProvider as? TaxInfoDataProvider)?.onUsResidentChange = { isUsResident -> panelSpace.isVisible = isUsResident }
                return
            }
        }
        // Non-text-field views, and text fields that match neither check, try the toggle-panel
        // rule before falling back to default spacing.
        if (addSpaceForTinToggle(view, screenView)) return
        super.addViewSpacing(view, screenView)
    }

    override val layoutResId: Int
        get() = R.layout.activity_onboarding_tax_info

    override fun trackEvent(screenName: String) {
        // Avoid sending the screen name tracker for the current stage here
        if (screenName != Onboarding.processType + "_" + viewModel.currentStageName) super.trackEvent(screenName)
    }

    override fun navigateToStage(stageName: String) {
        // Navigating to the current stage goes to its field key instead, and
        // "tax_resident_countries" is mapped to "tax_residency".
        if (stageName == viewModel.currentStageName) {
            if (viewModel.getStageFieldKey() == "tax_resident_countries")
                super.navigateToStage("tax_residency")
            else
                super.navigateToStage(viewModel.getStageFieldKey())
        }
        else
            super.navigateToStage(stageName)
    }

    fun initDataProvider(stageName: String) {
        // Only String payloads from the provider's action callback reach onActionSelected, and
        // other values are ignored.
        dataProvider = TaxInfoDataProvider(this, stageName, { (it as? String)?.let(::onActionSelected) })
        // JSONObject throws JSONException when the extra is not valid JSON.
        intent.getStringExtra("customer_data")?.let { dataProvider.applyCustomerData(JSONObject(it)) }
    }

    override fun onBackPressed() {
        (getDataProviderOrNull() as? TaxInfoDataProvider)?.apply {
            // The residency index steps back once per back press but never below zero, and the
            // base back handling always runs afterwards.
            if (residencyIndex != 0) residencyIndex--
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        header = findViewById<SBSHeader>(R.id.header)
        // The provider must exist before bindViewModel and start, because start receives
        // dataProvider.
        initDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        viewModel.start(dataProvider, viewModel.currentStageName, R.raw.tax_info)
    }

    override fun onActionSelected(identifier: String) {
        // Only these two identifiers go to the fragment, and nothing happens if no fragment is
        // set.
        if (identifier == "next-screen" || identifier == "continue") {
            fragment?.onAction(identifier)
        } else super.onActionSelected(identifier)
    }
}
