/*
 * Backs the tax-information onboarding screens. Loader methods parse stored JSON attributes into a
 * US residency and up to three more residencies, plus any "custom_field" keys. setFormValues later
 * writes these back into the form. The branch setFormValues takes depends on the screen name last
 * passed to onScreenChanged, and on the residency screen also on residencyIndex, so both must be
 * set before values arrive. The "us_resident" and "tin_available" toggles decide which TIN field
 * keys are passed to showAllFormFieldsModel, and the stage title is chosen from the same screen
 * name, index and usResident.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.foundation.lowcode.controller.SBSToggleDataProvider
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.domain.entities.TaxResidency
import com.lornedor.onboarding.domain.entities.toJsonObject
import com.lornedor.onboarding.ui.common.IMultiScreenDataProvider
import org.json.JSONObject

class TaxInfoDataProvider(
    _context: Context,
    _stageName: String,
    action: (Any?) -> Unit,
    private val defaultTextKey: String? = null
) :
    OnboardingDataProvider(_context, _stageName, action), SBSToggleDataProvider, IMultiScreenDataProvider {
    override var action: ((Any?) -> Unit)? = action

    /**
     * Stays null until loadUsTaxResidency runs. While it is null, setFormValues infers
     * "tin_available" from a non-blank TIN.
     */
    var usResident: Boolean? = null
        private set

    var usTaxResidency: TaxResidency? = null
        private set
    var firstTaxResidency: TaxResidency? = null
        private set
    var secondTaxResidency: TaxResidency? = null
        private set
    var thirdTaxResidency: TaxResidency? = null
        private set
    var customFieldValues: HashMap<String, Any?>? = null
        private set

    var customFields: List<OnboardingCustomField>? = null
    var customFieldsEnabled: Boolean = false
    var customFieldsRequired: Boolean = false

    var onUsResidentChange: ((Boolean) -> Unit)? = null
    var onUsResidentChangeExtra: ((Boolean) -> Unit)? = null
    var tinRequired: Boolean = true

    /**
     * Picks which residency the "tax_info_tax_residency" screen fills and titles. Slots 0 to 2 map
     * to the first, second and third stored residencies.
     */
    var residencyIndex: Int = 0

    private var screenName: String? = ""

    /**
     * Matches keys that contain "custom_field" anywhere, not only as a prefix. Values keep their
     * JSON types. The result is empty, not null, when no key matches.
     */
    private fun collectCustomFields(jsonObject: JSONObject): HashMap<String, Any?> {
        val fields = hashMapOf<String, Any?>()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (key.contains("custom_field")) {
                fields[key] = jsonObject.get(key)
            }
        }
        return fields
    }

    /**
     * Slots 0, 1 and 2 come from stored residencies. Any other index gives null, so prefillForm
     * falls back to the incoming array.
     */
    private fun buildSelectedResidency(): JSONObject? {
        return when (residencyIndex) {
            0 -> firstTaxResidency?.let { toJsonObject(it) }?.also { prefillDateFields(it, customFields) }
            1 -> secondTaxResidency?.let { toJsonObject(it) }?.also { prefillDateFields(it, customFields) }
            2 -> thirdTaxResidency?.let { toJsonObject(it) }?.also { prefillDateFields(it, customFields) }
            else -> null
        }
    }

    /**
     * Example: with tinRequired true and "tin_available" false, tin is null and only
     * "no_tin_reason" is kept. With tinRequired false, both values are read. A missing "country"
     * becomes "US". The US residency skips custom fields because loadUsTaxResidency stores them
     * separately in customFieldValues.
     */
    private fun parseTaxResidency(jsonObject: JSONObject, isUs: Boolean = false): TaxResidency {
        // Returns null for an absent key instead of letting getString throw.
        val valueByKey = { key: String ->if (jsonObject.has(key)) jsonObject.getString(key) else null
        }
        val country = jsonObject.optString("country", "US")
        val tinAvailable = jsonObject.optBoolean("tin_available", false)

        // When a TIN is required, only the value matching the "tin_available" choice is kept
        val tin = if (tinAvailable || !tinRequired) valueByKey("tin_number") else null
        val noTinReason = if (!tinAvailable || !tinRequired) valueByKey("no_tin_reason") else null
        val customFields = if (isUs) hashMapOf() else collectCustomFields(jsonObject)
        return TaxResidency(country, tin, noTinReason, customFields)
    }

    fun updateTinFields(tinAvailable: Boolean) {
        if (tinAvailable) {
            showAllFormFieldsModel(listOf("no_tin_reason"))
        } else {
            showAllFormFieldsModel(listOf("tin_number"))
        }
    }

    /**
     * Both change listeners run before the field visibility is updated. A non-resident drops all
     * three TIN keys. A resident with no TIN requirement gets showAllFormFieldsModel with no list.
     */
    fun onUsResidentChanged(isUSResident: Boolean) {
        onUsResidentChange?.invoke(isUSResident)
        onUsResidentChangeExtra?.invoke(isUSResident)
        if (isUSResident) {
            if (tinRequired) {
                showAllFormFieldsModel(listOf("no_tin_reason"))
                // This throws if the field value is not a Boolean; a null value counts as false.
                val tinAvailable = (getFormFieldValue("tin_available") as Boolean?) ?: false
                updateTinFields(tinAvailable)
            } else {
                showAllFormFieldsModel()
            }
        } else {
            showAllFormFieldsModel(listOf("no_tin_reason", "tin_available", "tin_number"))
        }
    }

    /**
     * optBoolean turns a missing key into false, so after this call usResident is never null.
     * Custom fields are collected from the same attributes whether or not the user is a US
     * resident.
     */
    fun loadUsTaxResidency(attributes: JSONObject) {
        usResident = attributes.optBoolean("us_resident", false)
        usTaxResidency = if (usResident == true) parseTaxResidency(attributes, true) else null
        customFieldValues = collectCustomFields(attributes)
    }

    fun loadThirdTaxResidency(attributes: JSONObject) {
        thirdTaxResidency = parseTaxResidency(attributes)
    }

    fun loadFirstTaxResidency(attributes: JSONObject) {
        firstTaxResidency = parseTaxResidency(attributes)
    }

    fun loadSecondTaxResidency(attributes: JSONObject) {
        secondTaxResidency = parseTaxResidency(attributes)
    }

    /**
     * Does nothing unless the current screen is one of the two tax screens.
     */
    override fun setFormValues(values: JSONObject) {
        if (screenName == "tax_info") {
            var result = values
            val tinNumber = values.optString("tin_number", "")
            if (tinNumber.isNotBlank() && usResident == null) {
                // This writes into the incoming object. It only reaches the form when no stored US
                // residency replaces result on the next step.
                values.put("tin_available", "true")
            }
            // A stored US tax residency replaces the incoming values
            usTaxResidency?.let { result = toJsonObject(it) }
            // Written as the strings "true"/"false" rather than as a Boolean.
            usResident?.let { result.put("us_resident", if (it) "true" else "false") }
            customFieldValues?.let { map ->
                for ((k, v) in map) {
                    result.put(k, v)
                }
                prefillDateFields(result, customFields)
            }
            super.setFormValues(result)
        } else if (screenName == "tax_info_tax_residency") {
            // getJSONArray throws JSONException when "tax_resident_countries" is missing, even if
            // a stored residency would have been used.
            val taxResidencyArray = values.getJSONArray("tax_resident_countries")
            val selectedSlot = buildSelectedResidency()
            if (selectedSlot != null) {
                super.setFormValues(selectedSlot)
            } else if (taxResidencyArray.length() > residencyIndex) {
                val extraResidency = taxResidencyArray.getJSONObject(residencyIndex)
                val tinValue = extraResidency.optString("tin_number", "")
                // A literal "null" string is treated like an absent TIN.
                if (tinValue.isNotBlank() && tinValue != "null") {
                    extraResidency.put("tin_available", "true")
                }
                super.setFormValues(extraResidency)
            }
        }
    }

    override val labelSubtitle: String?
        get() = defaultTextKey
    /**
     * Because && binds tighter than ||, "dual_tax_residency" goes to index 0 for US residents and
     * index 1 for everyone else. Example: a non-US user at index 0 gets "tax_residency", and index
     * 2 always gets "third_tax_residency".
     */
    override fun getStageTitle(): String {
        return if (screenName == "tax_info_tax_residency") {
            when {
                residencyIndex == 2 -> OnboardingTranslationHelper.getLocalizedText("third_tax_residency")
                residencyIndex == 0 && usResident == true || residencyIndex == 1 && usResident != true ->
                    OnboardingTranslationHelper.getLocalizedText("dual_tax_residency")
                else -> OnboardingTranslationHelper.getLocalizedText("tax_residency")
            }
        } else super.getStageTitle()
    }

    /**
     * Toggles with any other identifier are ignored.
     */
    override fun setToggleStatus(identifier: String, status: Boolean) {
        if (identifier == "us_resident") {
            onUsResidentChanged(status)
        } else if (identifier == "tin_available") {
            updateTinFields(status)
        }
    }

    override fun onScreenChanged(screenName: String) {
        this.screenName = screenName
    }
}
