/*
 * Runs the identity-verification step of onboarding and routes the outcome back into the
 * onboarding view model. The view model is built lazily from service-locator operations, and
 * `onCreate` installs the data provider, binds and starts the view model, then registers
 * observers. When the view model emits adapter data, the identity adapter is launched in one of
 * two ways: directly with a verification URL, or after fetching an access token that arrives
 * through `accessTokenData`. Results come back through the adapter callback or, for the URL flow,
 * through `onNewIntent`, and both go to `handleAdapterResult`. Rendering then shows the header and
 * a single bottom button according to the view model's status.
 */
package com.lornedor.onboarding.ui.idlegitimation

import android.app.ComponentCaller
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.EventObserver
import com.lornedor.foundation.common.configuration.di.provideAppSessionController
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter
import com.lornedor.onboarding.data.model.OnboardingIdLegitAccessToken
import com.lornedor.onboarding.lowcode.IdLegitimationDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.idlegitimation.SBSOnboardingIDLegitimationViewModel.SBSOnboardingIDLegitimationStatus
import org.json.JSONObject
import kotlinx.coroutines.launch

internal class SBSOnboardingIDLegitimationActivity : SBSOnboardingBaseActivity() {

    /**
     * Set to debug `true` just before the URL-based flow starts and back to `false` in
     * `onNewIntent`, so the flag stays on only while that flow is outstanding.
     */
    private val sessionController = provideAppSessionController()

    private val viewModel: SBSOnboardingIDLegitimationViewModel by viewModels {
        // The factory lambda runs on first access to `viewModel`, which is the `currentStageName`
        // read in `onCreate`, so `applicationContext` is already available by then.
        SBSOnboardingIDLegitimationViewModelFactory(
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
            SBSOnboardingServiceLocator(applicationContext).pollCustomerStageData(),
            SBSOnboardingServiceLocator(applicationContext).cancelIDLegitimation(),
            SBSOnboardingServiceLocator(applicationContext).getIdLegitAccessTokenData(),
            SBSOnboardingServiceLocator(applicationContext).acknowledgeStage()
        )
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() { }

    /**
     * Receives action strings from the data provider's button callbacks; any identifier not
     * matched here goes to the base activity's `handleAction`.
     */
    private fun handleIdLegitimationAction(action: String) {
        when (action) {
            "retry" -> {
                viewModel.resetState()
            }

            "next" -> {
                viewModel.submitStage(null)
            }

            "contact_us" -> {
                showContactUsFlyout()
            }

            else -> super.handleAction(action)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disableBackPress()
        // Must run before `start`, because `start` reads `getDataProvider()`; it also passes
        // customer metadata to the view model.
        setDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        // Started only after `bindViewModel`, so the base activity is already observing the view
        // model when loading begins.
        viewModel.start(getDataProvider(), "id_legitimation", R.raw.onboarding_id_legitimation)
        initObserver()
    }

    private fun initObserver() {
        // A null adapter or config makes the `== true` check false, which sends the data down the
        // access-token path instead of the URL path.
        viewModel.adapterData.observe(this, EventObserver { data ->
            if (Onboarding.idLegitimationAdapter?.identityAuthConfig?.isUrlBased() == true) {
                openIDLegitimationActivity(data)
            } else {
                viewModel.fetchIdLegitAccessToken(data)
            }

        })
        // The pair carries the fetched token and the adapter data. If the customer stage data has
        // no `referenceId`, nothing is launched and the view model is not notified.
        viewModel.accessTokenData.observe(this) { (tokenData, data) ->
            viewModel.customerStageData?.body?.attributes?.referenceId?.let { referenceId ->
                openIDLegitimationActivity(data, referenceId, (tokenData as? OnboardingIdLegitAccessToken)?.accessToken)
            }
        }
    }

    /**
     * URL-based launch. A null `json` gives an empty verification URL, and no launch happens
     * because `uid` is then null. A missing `uid` key gives `""` and the launch still happens. A
     * config that is not URL-based leaves `redirectUrl` null.
     */
    private fun openIDLegitimationActivity(json: JSONObject?) {
        sessionController.setDebug(true)
        Onboarding.idLegitimationAdapter?.let { adapter ->
            Onboarding.digitalAccessCode?.let { accessId ->
                val verificationUrl = json?.optString("verification_url").orEmpty()
                val config = (Onboarding.idLegitimationAdapter?.identityAuthConfig as? SBSOnboardingIDLegitimationAdapter.IdentityAuthConfig.URLBasedConfiguration)
                val authenticator = SBSOnboardingIDLegitimationAdapter.Authenticator.UrlAuthenticator(
                    verificationURL = verificationUrl,
                    redirectUrl = config?.redirectURL
                )
                json?.optString("uid", "")?.let { uid ->
                    adapter.startIdentityAuthentication(accessId, this, null, uid, authenticator) { result, _ ->
                        SBSFoundation.analyticsManager.logEvent("id_legitimation_result_$result".lowercase())
                        viewModel.handleAdapterResult(result)
                    }
                }
            }
        }
    }

    /**
     * Token-based launch. The `referenceId` is passed where the URL flow passes `uid`, and a null
     * token is passed as an empty string.
     */
    private fun openIDLegitimationActivity(config: JSONObject?, referenceId: String, accessToken: String?) {
        Onboarding.idLegitimationAdapter?.let { adapter ->
            Onboarding.digitalAccessCode?.let { accessId ->
                adapter.startIdentityAuthentication(accessId, this, config, referenceId, SBSOnboardingIDLegitimationAdapter.Authenticator.AccessToken(accessToken.orEmpty())) { result, _ ->
                    SBSFoundation.analyticsManager.logEvent("id_legitimation_result_$result".lowercase())
                    viewModel.handleAdapterResult(result)
                }
            }
        }
    }

    /**
     * Any new intent delivered to this activity is treated as the end of the URL flow: it clears
     * the debug flag and reports `FINISHED` without reading the intent.
     */
    override fun onNewIntent(intent: Intent, caller: ComponentCaller) {
        super.onNewIntent(intent, caller)
        sessionController.setDebug(false)
        viewModel.handleAdapterResult(SBSOnboardingIDLegitimationAdapter.SBSOnboardingIDLegitimationResult.FINISHED)
    }

    private fun showContactUsFlyout() {
        // Runs in `lifecycleScope`, so showing the flyout is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch {
            ContactUsFlyout.showFlyout(this@SBSOnboardingIDLegitimationActivity, supportFragmentManager)
        }
    }

    private fun updateViewVisibility() {
        header?.setNavigationIconByString(null)
        // The header is shown only in the `ERROR` and `FAILED` states, for example so the user
        // sees context beside the retry or contact-us button.
        header?.visibility = with(viewModel.status.value) {
            if (this == SBSOnboardingIDLegitimationStatus.ERROR || this == SBSOnboardingIDLegitimationStatus.FAILED) View.VISIBLE else View.GONE
        }
    }

    override fun renderBottomElements(bottomElements: List<SBSDesignElementDTO>?) {
        // Cleared before the status check, so no buttons from an earlier status remain, including
        // while `PROCESSING`, which shows none.
        bottomLayout?.removeAllViews()

        when (viewModel.status.value) {
            SBSOnboardingIDLegitimationStatus.PROCESSING -> return
            else -> Unit
        }
        // Only the button matching the current status is kept.
        super.renderBottomElements(bottomElements?.filter {
            // For example, with status `ERROR`, only `id-legitimation-retry-button-default`
            // passes; unknown identifiers are always dropped.
            when (it.identifier) {
                "id-legitimation-continue-button-default" -> {
                    viewModel.status.value == SBSOnboardingIDLegitimationStatus.SUCCESS
                }
                "id-legitimation-contact-us-button-default" -> {
                    viewModel.status.value == SBSOnboardingIDLegitimationStatus.FAILED
                }
                "id-legitimation-retry-button-default" -> {
                    viewModel.status.value == SBSOnboardingIDLegitimationStatus.ERROR
                }
                else -> false
            }
        })
    }

    override fun renderScreen(screenContentView: SBSScreenViewDTO) {
        // Clears the blur container before the base class renders into it; header visibility is
        // applied afterwards so it reflects the current status.
        blurContainer?.removeAllViews()
        super.renderScreen(screenContentView)
        updateViewVisibility()
    }

    override fun setBottomLayoutPadding(
        _leftPadding: Int?,
        _rightPadding: Int?,
        _bottomPadding: Int?,
        _topPadding: Int?
    ) {
        // Ignores the requested paddings and always passes nulls to the base implementation.
        super.setBottomLayoutPadding(null, null, null, null)
    }

    /**
     * Both the main action and the top-button action are routed through
     * `handleIdLegitimationAction`, so either can trigger retry, next or contact-us.
     */
    override fun setDataProvider(stageName: String) {
        updateDataProvider(
            IdLegitimationDataProvider(
                context = this,
                stageName = stageName,
                action = { handleIdLegitimationAction(it.toString()) },
                topButtonAction = { handleIdLegitimationAction(it.toString()) },
            )
        )
        // The extra is parsed into two separate `JSONObject` instances, one for the provider and
        // one for the view model. Malformed JSON throws `JSONException` here, during `onCreate`.
        intent.getStringExtra("customer_data")?.let {
            getDataProvider().applyCustomerData(JSONObject(it))
            viewModel.setCustomerMeta(JSONObject(it))
        }
    }

    override fun setContentBackground(color: Int) {
        // The requested color is ignored in favour of `ThemeConfig.dividerColor`; if that is null,
        // the base method is not called at all.
        ThemeConfig.dividerColor?.let {
            super.setContentBackground(it)
        }
    }
}
