/*
 * Runs the consents step of onboarding: it builds a view model from use cases supplied by two
 * service locators, installs a ConsentsDataProvider, and renders the low-code screen the view
 * model produces. Each low-code view is placed after an empty alert holder. Consent "more info"
 * requests open a full-screen overlay with the consent HTML in a WebView. Consent attributes are
 * turned into a JSON object of identifier to accepted state and pushed into the provider's form
 * values.
 */
package com.lornedor.onboarding.ui.consents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.viewModels
import com.lornedor.components.molecules.SBSFullScreenOverlay
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.servicelocators.SBSFoundationConfigServiceLocator
import com.lornedor.foundation.view.SBSOverlayGuardLayout
import com.lornedor.onboarding.R
import com.lornedor.onboarding.data.model.OnboardingConsentsResponse
import com.lornedor.onboarding.lowcode.ConsentsDataProvider
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.lowcode.OnboardingViewModelFactory
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import org.json.JSONObject
import java.util.HashMap

class SBSOnboardingConsentsStageActivity : SBSOnboardingBaseActivity() {

    private var moreInfoOverlay: SBSFullScreenOverlay? = null

    /**
     * The factory lambda runs only when the view model has to be created. Arguments are passed by
     * position, so their order must match the factory's constructor.
     */
    private val viewModel: SBSOnboardingConsentsStageViewModel by viewModels<SBSOnboardingConsentsStageViewModel> {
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
        val getCustomerStageData = SBSOnboardingServiceLocator(applicationContext).getCustomerStageData()
        val submitStageData = SBSOnboardingServiceLocator(applicationContext).submitStageData()
        val cancelStageUseCase = SBSOnboardingServiceLocator(applicationContext).cancelStage()

        // Unlike the others, this use case comes from the foundation locator, not from an
        // onboarding locator instance.
        val getConsentsStageConfigurationUseCase = SBSFoundationConfigServiceLocator.getConsentsStageConfigurationUseCase()

        SBSOnboardingConsentsStageViewModelFactory(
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
            getCustomerStageData,
            submitStageData,
            cancelStageUseCase,
            getConsentsStageConfigurationUseCase
        )
    }

    /**
     * Both values are passed to loadDataWithBaseURL so the WebView reads the consent string as
     * UTF-8 HTML.
     */
    private val mimeType = "text/html"
    private val encoding = "UTF-8"

    /**
     * The layout is inflated with no parent. When consent is null, the layout is returned without
     * loading anything into its WebView.
     */
    private fun inflateConsentView(consent: String?): View {
        val view = LayoutInflater.from(this).inflate(R.layout.consent_more_info, null)
        consent?.let {
            val webView = view.findViewById<View>(R.id.consent_web_view) as WebView
            // Empty strings are passed for both the base URL and the history URL.
            webView.loadDataWithBaseURL("", consent, mimeType, encoding, "")
        }

        return view

    }

    /**
     * Returns moreInfoOverlay when it is set. Otherwise it builds an overlay titled with the
     * localized "more_info" text, with a close description and the inflated consent view as its
     * main content.
     */
    private fun getMoreInfoOverlay(consent: String?): SBSFullScreenOverlay = moreInfoOverlay ?: run {
        SBSFullScreenOverlay.create(SBSOverlayGuardLayout(this)) {
            val title = OnboardingTranslationHelper.getLocalizedText("more_info")
            it.setTitle(title)
            it.setNavIconContentDescription(getString(R.string.close_content_description))
            it.setTitleContentDescription(title)
            it.addMainView(inflateConsentView(consent))
        }
    }

    /**
     * An empty, full-width holder placed before a low-code view, where an alert for that view can
     * be shown.
     */
    private fun createAlertContainer(): View = FrameLayout(this).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Clears the blur container first, then makes a new view factory bound to the current data
     * provider. This way the rendered views use whichever provider initDataProvider installed
     * last.
     */
    override fun renderScreen(screenContentView: SBSScreenViewDTO) {
        blurContainer?.removeAllViews()
        headerModel.applyToHeader()
        viewModelFactory = OnboardingViewModelFactory(this, getDataProvider())

        val lowCodeScreenContent = viewModelFactory.createViews(screenContentView.contents)

        // Each low-code view is preceded by its own alert container
        lowCodeScreenContent.forEach { lowcodeContainer ->
            addScreenView(createAlertContainer())
            addScreenView(lowcodeContainer)
        }
        renderBottomElements(screenContentView.bottomElements)

    }

    /**
     * The action callback forwards only String payloads to handleAction. The second callback gets
     * the field label for a String payload from the view model and shows it in the more-info
     * overlay.
     */
    fun initDataProvider(stageName: String) {
        updateDataProvider(ConsentsDataProvider(this, stageName, { s -> (s as? String)?.let { handleAction(it) } }, { consentViewData ->
            getMoreInfoOverlay(viewModel.findFieldLabel(consentViewData as? String)).show(supportFragmentManager, "")
        }))
        // The customer_data extra must be valid JSON text, since the JSONObject constructor throws
        // JSONException otherwise.
        intent.getStringExtra("customer_data")?.let {
            getDataProvider().applyCustomerData(JSONObject(it))
        }
    }

    /**
     * For example, entries ("terms", true) and ("marketing", false) give
     * {"terms":true,"marketing":false}. Entries with a null identifier are skipped, and a repeated
     * identifier keeps its last value. A missing or non-list value yields an empty object.
     */
    override fun applyAttributes(attributes: HashMap<String, Any?>) {
        val customerDto = JSONObject()
        // The cast checks only that the value is a List, because element types are erased.
        @Suppress("UNCHECKED_CAST")
        val consents = attributes["consents"] as? List<OnboardingConsentsResponse>
        // Maps each consent identifier to its accepted state
        consents?.forEach {
            it.consentIdentifier?.let { id -> customerDto.put(id, it.accepted) }
        }
        // Nothing is set when no data provider has been installed.
        getDataProviderOrNull()?.setFormValues(customerDto)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider must exist before start, because start is given getDataProvider().
        initDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        viewModel.start(getDataProvider(), viewModel.currentStageName, R.raw.consents_stage)
        // Sends the language code of the first configured locale, such as "en", and skips this
        // when the locale list is empty.
        if (!resources.configuration.locales.isEmpty)
            viewModel.setLocale(resources.configuration.locales.get(0).language)
    }
}
