/*
 * Runs the identity-verification stage of onboarding. On creation it installs a data provider,
 * binds and starts the view model with this stage's raw layout, then routes on the stored KYC
 * review data. An expired or rejected status opens an error screen through the shared result
 * launcher. Otherwise the flow shows an update or pending screen, exits KYC, or requests the KYC
 * workflow. Screen and workflow data arrive as a pair, and results from launched screens come back
 * through handleResult, which replays an "action" extra or finishes the activity.
 */
package com.lornedor.onboarding.ui.kyc

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.VerifyIdentityDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import org.json.JSONObject

class SBSOnboardingVerifyIdentityActivity : SBSOnboardingBaseActivity() {

    /**
     * The factory runs lazily on first access to viewModel, and each constructor argument comes
     * from a newly created SBSOnboardingServiceLocator.
     */
    private val viewModel by viewModels<SBSOnboardingVerifyIdentityViewModel> {
        SBSOnboardingVerifyIdentityViewModelFactory(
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
            SBSOnboardingServiceLocator(applicationContext).cancelStage()
        )
    }

    /**
     * This is registered as a property initializer, so it exists before the activity starts. It
     * receives results both from openErrorScreen and from any launch made through
     * getErrorLauncher.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleResult(this, result)
        }

    override fun createHeader(headerElementDTO: SBSHeaderElementDTO) {
        super.createHeader(headerElementDTO)
        // This runs after the base header is built, so the null navigation icon replaces whatever
        // the base set.
        header?.setNavigationIconByString(null)
    }

    override fun setBottomLayoutPadding(
        _leftPadding: Int?,
        _rightPadding: Int?,
        _bottomPadding: Int?,
        _topPadding: Int?
    ) {
        // The caller's top padding is always replaced by R.dimen.onboarding_verify_identity_top_padding.
        super.setBottomLayoutPadding(
            _leftPadding,
            _rightPadding,
            _bottomPadding,
            R.dimen.onboarding_verify_identity_top_padding
        )
    }

    /**
     * The base class gets this activity's own launcher, so its error screens also report back to
     * handleResult.
     */
    override fun getErrorLauncher(): ActivityResultLauncher<Intent> {
        return resultLauncher
    }

    override fun onBackPressed() {
        // Disabled back nav
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Initialize Data Provider
        setDataProvider(viewModel.currentStageName)

        //Bind ViewModel
        bindViewModel(viewModel)

        //Start ViewModel
        viewModel.start(dataProvider, viewModel.currentStageName, R.raw.onboarding_verify_identity)

        // Routing runs only after the view model has been started, and the observer is attached
        // right after it.
        showKycStatusError()
        observeScreenData()

    }

    override fun action(identifier: String) {
        when (identifier) {
            "continue" -> {
                // With no workflowId, let yields null, so run sees null and shows a generic error.
                Onboarding.workflowId?.let { viewModel.getWorkflow(it) }.run {
                    if (this == null) {
                        viewModel.showError(null, null)
                    }
                }
            }
            "skip" -> {
                // Skipping verification leaves the KYC review as finished for now.
                super.action("exit_kyc")
            }
            else -> {
                super.action(identifier)
            }
        }
    }

    private fun showKycStatusError() {
        // If there is no review data or no status, the method returns without routing at all, so
        // no KYC screen or workflow is requested.
        val kycStatus = Onboarding.kycReviewData?.kycStatus ?: return
        val status = KYCStatus.findByStatusValue(kycStatus)

        if (status == KYCStatus.EXPIRED || status == KYCStatus.REJECTED) {
            val model = SBSErrorActivity.SBSErrorModel()
            // The else branch only satisfies the when expression; the outer check lets just these
            // two statuses reach it.
            model.sbsErrorScreen = when (status) {
                KYCStatus.EXPIRED -> Pair(R.raw.onboarding_error_kyc_time_expired, "error_kyc_time_expired")
                KYCStatus.REJECTED -> Pair(R.raw.onboarding_error_kyc_rejected, "error_kyc_rejected")
                else -> null
            }

            model.packageName = LowCodeController.PACKAGE.ONBOARDING

            openErrorScreen(model)
        } else {
            routeKycFlow()
        }
    }

    private fun routeKycFlow(){
        // The checks run in order, so adminTakenOver wins over the document flags. The Boolean?
        // values count only when they are exactly true or false. For example,
        // isDocumentSubmitted=true with isBlocking=null matches neither document branch and falls
        // through to the workflow request.
        Onboarding.kycReviewData?.let { kycReviewData ->
            if (true == kycReviewData.adminTakenOver) {
                viewModel.showKycUpdateScreen()
            } else if (true == kycReviewData.isDocumentSubmitted && false == kycReviewData.isBlocking) {
                action("exit_kyc")
            } else if (true == kycReviewData.isDocumentSubmitted && true == kycReviewData.isBlocking) {
                viewModel.showKycPendingScreen()
            } else {
                Onboarding.workflowId?.let { viewModel.getKycWorkflow(it) }
                    ?: run { viewModel.showError(null, null) }
            }
        }
    }


    private fun observeScreenData() {
        viewModel.pairLiveData.observe(this) { pair ->
            val screenDTO = pair.first?.peekContent()
            val workflowDTO = pair.second?.peekContent()

            // The screen is built only once both halves of the pair are present; a pair with
            // either half missing is ignored.
            if (screenDTO != null && workflowDTO != null) {
                viewModel.buildScreen(screenDTO, workflowDTO, Onboarding.kycReviewData)
            }
        }
    }

    private fun openErrorScreen(errorModel: SBSErrorActivity.SBSErrorModel) {
        Intent(this, SBSOnboardingErrorActivity::class.java).also { intent ->
            intent.putExtra("error_data", errorModel)
            resultLauncher.launch(intent)
        }
    }

    override fun setDataProvider(stageName: String) {
        // Each identifier the provider emits is turned into a string and sent through action, so
        // provider events follow the same routing as button actions.
        updateDataProvider(VerifyIdentityDataProvider(this, stageName) {
            action(it.toString())
        })
        // The provider starts with an empty customer-data object.
        dataProvider.applyCustomerData(JSONObject())
    }



    companion object {
        /**
         * The launcher lambda passes the activity explicitly. A RESULT_OK result without an
         * "action" extra does nothing, while any other result code, such as a cancel, finishes
         * this activity.
         */
        private fun handleResult(
            activity: SBSOnboardingVerifyIdentityActivity, result: ActivityResult
        ) {
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getStringExtra("action")?.let {
                    activity.action(it)
                }
            } else {
                activity.finish()
            }
        }
    }
}
