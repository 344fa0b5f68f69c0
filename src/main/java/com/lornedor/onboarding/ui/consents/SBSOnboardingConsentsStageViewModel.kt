/*
 * Builds the consents stage of onboarding. A stage config lists consent identifiers with mandatory
 * flags; the details for those identifiers are fetched, and each becomes a check-box field
 * appended to the current screen. applyStageConfig fills consentOrder and mandatoryFlags before it
 * starts the fetch, so the order and flags are in place when fields are built and sorted. The
 * locale settled on while building fields is kept and stamped on every consent when the base
 * class's flat attribute map is reshaped into a consents array for submission.
 */
package com.lornedor.onboarding.ui.consents

import android.text.Html
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.config.domain.usecases.GetConsentsStageConfigUseCaseRequestValue
import com.lornedor.foundation.config.domain.usecases.GetConsentsStageConfigurationUseCase
import com.lornedor.foundation.data.network.entity.consentmanagement.ConsentDetails
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SBSOnboardingConsentsStageViewModel(
    getAccessTokenUseCase: GetAccessTokenUseCase,
    getUserInfoUseCase: GetUserInfoUseCase,
    getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    createCustomerUseCase: CreateCustomerUseCase,
    checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    getStageConfigUseCase: GetStageConfigUseCase,
    getCustomerUseCase: GetCustomerUseCase,
    getCustomerStageDataUseCase: GetCustomerStageDataUseCase,
    submitStageDataUseCase: SubmitStageDataUseCase,
    cancelStageUseCase: CancelStageUseCase,
    private val getStageConfigurationUseCase: GetConsentsStageConfigurationUseCase
) :
    SBSOnboardingBaseViewModel(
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
    ) {
    /**
     * Returned by currentStageName; starts as consent_info and is replaced each time
     * setCurrentStage is called.
     */
    private var stageDataKey: String = "consent_info"
    /**
     * Returned by initialStage, which start passes to loadCustomFields.
     */
    private val stageTitle = "Consents"

    /**
     * Consent identifiers in config order; sent with the configuration request and used as the
     * sort key in updateCustomFields.
     */
    private val consentOrder = mutableListOf<String>()
    /**
     * Kept even when there is no screen to show them on, so findFieldLabel can still look fields
     * up by tag.
     */
    private var consentCustomFields: List<OnboardingCustomField>? = null
    /**
     * A lookup for an identifier missing from the config gives null, which leaves isRequired null
     * and adds no optional suffix to the label.
     */
    private val mandatoryFlags = hashMapOf<String?, Boolean?>()
    /**
     * Set through setLocale and possibly overwritten while fields are built; sent with every
     * submitted consent.
     */
    private var locale: String? = null

    companion object {
        const val KEY_MANDATORY = "mandatory"
        const val KEY_IDENTIFIER = "identifier"
    }

    private fun loadConsentConfigurations() {
        viewModelScope.launch {
            // Loading is shown for the fetch and cleared in both the success and error branches
            // below.
            loadingEvents.value = Event(true)
            val result =
                getStageConfigurationUseCase.execute(GetConsentsStageConfigUseCaseRequestValue(consentOrder, true))
            if (result is Result.Success<*>) {
                val customFields = mutableListOf<OnboardingCustomField>()
                (result.data as? List<*>).orEmpty().filterIsInstance<ConsentDetails>().forEachIndexed { _, it ->
                    val rawConsentText: String?
                    val label: String

                    // When the current locale is among the consent's locales, that locale's
                    // description is used.
                    if (it.locales?.contains(locale) == true) {
                        rawConsentText = it.localeSpecificAttributes?.find { it.locale == locale }?.consentDescription.orEmpty()
                        label = rawConsentText
                    } else {
                        rawConsentText = it.localeSpecificAttributes?.firstOrNull()?.consentDescription.orEmpty()
                        // Otherwise the first locale's text is used and the shared locale is
                        // switched to it (an empty string if there is none), so later consents in
                        // this loop and later submissions compare against that locale.
                        locale = it.localeSpecificAttributes?.firstOrNull()?.locale.orEmpty()
                        label = rawConsentText
                    }

                    // hint gets the description with HTML markup stripped and trimmed, while
                    // helpText keeps the raw HTML.
                    val description = Html.fromHtml(label, Html.FROM_HTML_MODE_LEGACY).toString()
                    // A consent without an identifier produces no field.
                    it.consentIdentifier?.let { identifier ->
                        val field = OnboardingCustomField(identifier, identifier, "check-box", "general")
                        field.helpText = rawConsentText
                        field.hint = description.trim()
                        field.label = buildConsentLabel(it)
                        field.isRequired = mandatoryFlags[it.consentIdentifier]
                        field.defaultErrorText = "consent_accept_mandatory_error"
                        field.tag = it.consentIdentifier

                        customFields.add(field)
                    }
                }
                // Screen contents are changed only when at least one field was built.
                if (customFields.isNotEmpty()) updateCustomFields(customFields)
                loadingEvents.value=Event(false)
            }
            else if(result is Result.Error){
                showError(result.exception, result.errorResponse)
                loadingEvents.value=Event(false)
            }
        }
    }

    /**
     * Reshapes each key/value pair into a consent entry, e.g. {"marketing": true} becomes
     * {"consents":[{"consent_identifier":"marketing","accepted":true,"locale":<locale>}]}.
     */
    override fun addCustomFieldsToAttributes(attributes: JSONObject): JSONObject {
        val returnAttributes = JSONObject()
        val consents = JSONArray()
        for (attribute in attributes.keys()) {
            val consent = JSONObject()
            val value = attributes.opt(attribute)
            consent.put("consent_identifier", attribute)
            consent.put("accepted", value)
            // When locale is null, put removes the key, so the entry has no locale field.
            consent.put("locale", locale)
            consents.put(consent)
        }

        returnAttributes.put("consents", consents)
        return returnAttributes
    }

    override fun applyStageConfig(stageConfig: OnboardingStageConfig?) {
        super.applyStageConfig(stageConfig)
        // Only an object under consent_order is read; each entry must be an object holding
        // identifier and mandatory, or the asJsonObject, asString and asBoolean calls throw.
        val consents: JsonElement? = stageConfig?.config?.get("consent_order")
        if (consents != null && consents.isJsonObject) {
            val consentsJson = consents.asJsonObject
            consentsJson.keySet().forEach {
                val identifier = consentsJson.getAsJsonObject(it).get(KEY_IDENTIFIER).asString
                consentOrder.add(identifier)
                mandatoryFlags[identifier] =
                    consentsJson.getAsJsonObject(it).get(KEY_MANDATORY).asBoolean
            }
            // The fetch runs only after every entry is recorded, so it sends the full order and
            // the field builder sees every flag.
            loadConsentConfigurations()
        }
    }

    override fun setCurrentStage(currentStage: String) {
        this.stageDataKey = currentStage
    }

    override fun start(
        dataProvider: OnboardingDataProvider,
        stageName: String,
        stageIndex: Int
    ) {
        setDataProvider(dataProvider)
        viewModelScope.launch {
            // Waiting for the screen DTO setup first means loadCustomFields runs only after that
            // setup has finished.
            setUpScreenViewDTOAsync(stageName, stageIndex).await()
            loadCustomFields(initialStage)
        }

    }

    override val initialStage: String
        get() {
            return stageTitle
        }

    override val currentStageName: String
        get() {
            return stageDataKey
        }

    fun updateCustomFields(customFields: List<OnboardingCustomField>?) {
        consentCustomFields = customFields
        if (customFields != null) {
            // sort them with configuration order
            val modifiableList = customFields.sortedWith(compareBy {
                // Identifiers absent from consentOrder get -1 and move to the front; e.g. order
                // [b, a] with fields [a, x, b] gives [x, b, a], and the stable sort keeps ties in
                // fetch order.
                val index = consentOrder.indexOf(it.name)
                if (index == -1) -1 else index
            })

            // get contents of existing screen
            val existingContents = screenViewDTO?.contents?.toMutableList()
            // add custom fields to existing contents
            if (existingContents != null) {
                // convert to design elements
                modifiableList.forEach {
                    existingContents.add(it.toDesignElement())
                }

                // assign updated content to ScreenDTO
                screenViewDTO?.let {
                    it.contents = existingContents
                }

                // call post event
                screenViewDTO?.let {
                    screenViewEvents.value = Event(it)
                    // Stage data is requested only after the updated screen has been posted.
                    getCustomerStageData()
                }
            }
        }
    }

    /**
     * Name plus a space, then the localized optional text only when the flag is explicitly false;
     * for a mandatory or unlisted consent the label is just the name and a trailing space.
     */
    fun buildConsentLabel(consentDetails: ConsentDetails): String {
        return "${consentDetails.consentName} ${if (mandatoryFlags[consentDetails.consentIdentifier] == false) OnboardingTranslationHelper.getLocalizedText(
            "label_optional"
        ) else ""}"
    }

    /**
     * Returns the raw, unstripped consent text of the field whose tag matches, or null when there
     * is no identifier, no fields or no match.
     */
    fun findFieldLabel(identifier: String?): String? {
        return identifier?.let {
            consentCustomFields?.find { it.tag == identifier }?.helpText
        }
    }

    /**
     * Needs to be called before the configurations load so the locale match in
     * loadConsentConfigurations can succeed.
     */
    fun setLocale(locale: String?) {
        this.locale = locale
    }

}
