/*
 * Drives the tax-information onboarding screens on top of the multi-screen base view model.
 * showScreen records the current screen, loads its screen DTO, and then either reloads custom
 * fields for the stage or reapplies the cached ones. setCustomFields collects the tax-residency
 * custom fields into taxResidencyFields, and transformAttributes later uses them to fill or format
 * each residency entry in the submitted JSON. When the stage config loads, it decides which TIN
 * fields stay on screen and which are optional. sortFields uses the current screen to slot the TIN
 * fields in next to us_resident.
 */
package com.lornedor.onboarding.ui.tax

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.onboarding.data.model.OnboardingAPICustomerBody
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.data.model.OnboardingCustomerStageData
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.domain.entities.toJsonObject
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
import com.lornedor.onboarding.lowcode.getAttribute
import com.lornedor.onboarding.lowcode.setOptional
import com.lornedor.onboarding.lowcode.TaxInfoDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SBSOnboardingTaxViewModel(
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
    cancelStageUseCase: CancelStageUseCase
) : SBSOnboardingMultiScreenBaseViewModel(
    getAccessTokenUseCase, getUserInfoUseCase, getActiveWorkflowsUseCase, getWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase, createCustomerUseCase, checkEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase, fetchCustomFieldsUseCase, getStageConfigUseCase,
    getCustomerUseCase, getCustomerStageDataUseCase, submitStageDataUseCase, cancelStageUseCase
) {
    /**
     * This comma-separated key is used both as initialStage and as the stage name in the
     * placeholder customer body built in onCustomerAttributes.
     */
    private val stageDataKeys = "TaxInfo,TaxResidentCountry"
    private val fatcaStageName = "fatca"
    /**
     * showScreen updates this value, and getStageFieldKey and sortFields both branch on it.
     */
    private var currentScreen = "tax_info"
    override var currentStageName: String = "tax_info"
    /**
     * The same flag also serves as edit mode, and showScreen sets it from its reload argument.
     */
    private var reloadRequired = false
    /**
     * Holds only the custom fields whose category is tax_resident_countries. transformAttributes
     * reads them for every residency entry it emits.
     */
    private val taxResidencyFields = mutableListOf<OnboardingCustomField>()

    override val initialStage: String get() = stageDataKeys

    fun isReloadRequired(): Boolean = reloadRequired

    fun setReloadRequired(value: Boolean) {
        this.reloadRequired = value
    }

    override fun isEditMode(): Boolean = reloadRequired


    /**
     * When no customer data is given, this passes a placeholder body to the base instead of null.
     * The placeholder is keyed by stageDataKeys and has null residencies, null custom fields and
     * an empty JsonObject.
     */
    override fun onCustomerAttributes(attributes: OnboardingAPICustomerData?) {
        super.onCustomerAttributes(
            attributes ?: OnboardingAPICustomerData(
                OnboardingAPICustomerBody(stageDataKeys, OnboardingCustomerStageData(taxResidentCountries = null, customFields = null), JsonObject())
            )
        )
    }

    /**
     * The tax-residency fields are picked out first. The full list then goes to the provider, but
     * only if it is a TaxInfoDataProvider, before the base handles it.
     */
    override fun setCustomFields(customFields: List<OnboardingCustomField>?) {
        customFields?.forEach {
            if (it.category == "tax_resident_countries") {
                taxResidencyFields.add(it)
            }
        }
        (dataProvider as? TaxInfoDataProvider)?.customFields = customFields
        super.setCustomFields(customFields)
    }

    /**
     * The three TIN fields are always added here so base filtering keeps them. onStageConfigLoaded
     * later decides whether they stay visible.
     */
    override fun filterVisibleFields(visibleFields: ArrayList<String>): ArrayList<String> {
        visibleFields.add("no_tin_reason")
        visibleFields.add("tin_number")
        visibleFields.add("tin_available")
        return super.filterVisibleFields(visibleFields)
    }

    override fun onStageConfigLoaded(stageConfig: OnboardingStageConfig) {
        super.onStageConfigLoaded(stageConfig)

        val provider = dataProvider as? TaxInfoDataProvider
        val invisibleFields = ArrayList<String>()
        var isTinMandatory = false
        var isNoTinReason = false

        // A flag counts as set only when it is exactly the string "true"; null or any other value
        // counts as false. For tax_resident_countries, visible "true" with mandatory "false" gives
        // customFieldsEnabled false but customFieldsRequired true.
        stageConfig.fieldValidations?.forEach { validation ->
            when (validation.category) {
                "tin_number" -> {
                    isTinMandatory = validation.mandatory == "true"
                    if (validation.visible != "true") {
                        invisibleFields.add("tin_number")
                    }
                }
                "no_tin_reason" -> {
                    if (validation.visible != "true") {
                        invisibleFields.add("no_tin_reason")
                    }
                    isNoTinReason = validation.mandatory == "true"
                }
                "tax_resident_countries" -> {
                    provider?.customFieldsEnabled = validation.mandatory == "true"
                    provider?.customFieldsRequired = validation.visible == "true" || validation.mandatory == "true"
                }
            }
        }

        updateTinFields(invisibleFields, isTinMandatory, isNoTinReason)
    }

    /**
     * If any TIN field is hidden, tin_available is hidden too and the provider's tinRequired
     * becomes false. The hidden elements are then removed from the screen contents. For example,
     * if tin_number is invisible, the list becomes [tin_number, tin_available], so both are
     * dropped, and no_tin_reason stays with optional set to the opposite of its mandatory flag.
     */
    private fun updateTinFields(fields: MutableList<String>, isTinMandatory: Boolean, isNoTinReasonMandatory: Boolean) {
        val provider = dataProvider as? TaxInfoDataProvider
        if (fields.isNotEmpty()) {
            fields.add("tin_available")
            provider?.tinRequired = false
        }

        // Nothing is filtered unless the screen DTO has already been loaded.
        screenViewDTO?.contents?.let { contents ->
            val filteredContents = contents.filter { it.getAttribute() !in fields }
            filteredContents.forEachIndexed { index, element ->
                when (element.getAttribute()) {
                    "tin_number" -> filteredContents[index].setOptional(!isTinMandatory)
                    "no_tin_reason" -> filteredContents[index].setOptional(!isNoTinReasonMandatory)
                }
            }
            screenViewDTO?.contents = filteredContents
        }
    }

    /**
     * Builds a fresh payload from the provider. The incoming attributes are only checked for null,
     * and their contents are not copied.
     */
    override fun transformAttributes(attributes: JSONObject?): JSONObject? {
        if (attributes == null) {
            return null
        }
        val provider = dataProvider as? TaxInfoDataProvider
        val updatedProperties = JSONObject()
        val usResident = provider?.usResident ?: false
        // us_resident is sent as the string "true" or "false" rather than as a JSON boolean, and
        // it defaults to "false" when there is no provider.
        updatedProperties.put("us_resident", if (usResident) {
            "true"
        } else {
            "false"
        })

        // Residency entries are added in a fixed order: US, first, second, third. Any residency
        // the provider lacks is skipped, so the array holds from zero to four entries.
        val jsonArray = JSONArray()
        // The US entry gets every tax-residency custom field set to a type-based placeholder,
        // overwriting any value already there. The other entries are formatted instead.
        provider?.usTaxResidency?.let { toJsonObject(it, false) }?.let { residency ->
            taxResidencyFields.forEach { field -> residency.put(field.identifier, defaultValueFor(field)) }
            jsonArray.put(residency)
        }
        provider?.firstTaxResidency?.let { toJsonObject(it, false) }?.let {
            applyFieldFormatting(it)
            jsonArray.put(it)
        }
        provider?.secondTaxResidency?.let { toJsonObject(it, false) }?.let {
            applyFieldFormatting(it)
            jsonArray.put(it)
        }
        provider?.thirdTaxResidency?.let { toJsonObject(it, false) }?.let {
            applyFieldFormatting(it)
            jsonArray.put(it)
        }

        updatedProperties.put("tax_resident_countries", jsonArray)

        // Custom field values are put last, so they replace any earlier key of the same name,
        // including us_resident.
        provider?.customFieldValues?.let { customFields ->
            customFields.forEach { (key, value) -> updatedProperties.put(key, value) }
        }

        return updatedProperties
    }

    /**
     * Formats the values of the custom tax residency fields present in the given attributes.
     */
    private fun applyFieldFormatting(attributes: JSONObject) {
        // Only fields already present in the entry are touched. If getCustomFieldValue returns
        // null, the raw string is kept.
        taxResidencyFields.forEach { field ->
            if (attributes.has(field.identifier)) {
                val value = attributes.optString(field.identifier)
                val formatted = getCustomFieldValue(field, value, "")
                if (formatted != null) {
                    attributes.put(field.identifier, formatted)
                }
            }
        }
    }

    /**
     * Supplies a filler value by field type. For example, "integer" gives "0", and a null field or
     * unknown type gives "-".
     */
    private fun defaultValueFor(formField: OnboardingCustomField?): String {
        return when (formField?.fieldType) {
            "date" -> "1900-01-01"
            "integer", "float" -> "0"
            "datetime" -> "1900-01-01 12:00"
            "check_box_boolean" -> "0"
            else -> "-"
        }
    }

    override val customFieldCategory: String
        get() = fatcaStageName

    /**
     * The stage field key follows the current screen, and any unrecognised screen yields an empty
     * string.
     */
    override fun getStageFieldKey(): String =
        when (currentScreen) {
            "tax_info" -> fatcaStageName
            "tax_info_tax_residency" -> "tax_resident_countries"
            else -> ""
        }

    /**
     * Scaling every order by 100 leaves gaps, so the TIN fields can be slotted between existing
     * neighbours. For example, us_resident at order 3 becomes 300, which gives tin_available 301,
     * tin_number 302 and no_tin_reason 303. The default of 90 is not scaled, so a missing
     * us_resident puts tin_number at 92.
     */
    override fun sortFields(contents: MutableList<SBSDesignElementDTO>, fieldOrder: HashMap<String, Int>) {
        val defaultOrderValue = 90
        // multiplies by 100 the original order value
        fieldOrder.replaceAll { _, v -> (v * 100) }


        if (currentScreen == "tax_info") {
            fieldOrder["tin_number"] = (fieldOrder.getOrDefault("us_resident", defaultOrderValue) + 2)
            fieldOrder["no_tin_reason"] = (fieldOrder.getOrDefault("us_resident", defaultOrderValue) + 3)
        }

        // places tin_available right before tin_number
        fieldOrder["tin_available"] = fieldOrder.getOrDefault("tin_number", defaultOrderValue) - 1

        super.sortFields(contents, fieldOrder)
    }

    /**
     * This only stores the provider; all loading happens in showScreen.
     */
    override fun start(dataProvider: OnboardingDataProvider, stageName: String, resourceId: Int) {
        this.dataProvider = dataProvider
    }

    override fun showScreen(_screenName: String, position: Int, reload: Boolean) {
        super.showScreen(_screenName, position, reload)
        currentScreen = _screenName
        // The steps run in order inside the coroutine: the loading event is emitted, then the DTO
        // is awaited so screenViewDTO exists, and only then are custom fields applied. That way
        // the filtering in updateTinFields has contents to work on.
        viewModelScope.launch {
            loadingEvents.value = Event(true)
            setUpScreenViewDTOAsync(currentScreen, position).await()
            // The reload flag is set only after the DTO has loaded. While the DTO is being set up,
            // isEditMode still returns the previous screen's value.
            setReloadRequired(reload)

            // When reloading, custom fields are fetched again for initialStage. Otherwise the
            // base's cached customFields are passed back through setCustomFields.
            if (isReloadRequired()) {
                loadCustomFields(initialStage)
            } else {
                setCustomFields(customFields)
            }
        }
    }

}
