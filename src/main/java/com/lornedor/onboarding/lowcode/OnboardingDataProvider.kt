/*
 * Serves as the base data provider for onboarding low-code screens. It answers text lookups by
 * identifier, tracks where the current stage sits in the workflow, and serves dropdown options and
 * queries. applyCustomerData reads the completed and pending stages from a customer response. It
 * then derives the next, current and last stages from Onboarding.workflow's stage order and makes
 * this object its own parent provider. getValue resolves stage-related identifiers from that state
 * or from stageData, and treats any other identifier as a translation key. Dropdown values and
 * queries live in maps keyed by field identifier, which callers fill through putDropDownValues and
 * putDropDownQuery.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.DropdownQuery
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.data.model.DropDownValue
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.utils.formatDmyToYmd
import com.lornedor.onboarding.utils.formatIsoDateTimeToYmd
import com.lornedor.onboarding.utils.isValidIsoDate
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class OnboardingDataProvider(
    private val context: Context,
    private val stageName: String,
    action: (Any?) -> Unit,
    private val defaultTextKey: String? = null
) : SBSFormScreenDataProvider(LowCodeController.PACKAGE.ONBOARDING),
    LabelScreenDataProvider,
    ActionScreenDataProvider, ObjectDataProvider, DropdownDataProvider {

    /**
     * Set by findCurrentStage through the open setLastStage, so subclasses can intercept it.
     */
    private var lastStage: String? = null
    protected fun getDropDownQueries(): HashMap<String?, DropdownQuery?> {
        return dropDownQueries
    }

    open fun getLastStage(): String? {
        return lastStage
    }

    fun getNextActionDescription(): String {
        // A missing stageData or key gives an empty string, which is still passed through
        // translation.
        val description = stageData?.optString("description").orEmpty()
        return OnboardingTranslationHelper.getLocalizedText(description)
    }

    fun getNextActionTitle(): String {
        val title = stageData?.optString("title").orEmpty()
        return OnboardingTranslationHelper.getLocalizedText(title)
    }

    fun getStageName(): String {
        return stageName
    }

    fun getCurrentStageIndex(): Int {
        return currentStageIndex
    }

    private fun translateStageName(stageName: String?): String {
        return OnboardingTranslationHelper.getLocalizedText("$stageName")
    }

    private fun translate(text: String?): String {
        return OnboardingTranslationHelper.getLocalizedText(text.orEmpty())
    }

    /**
     * Joins the given and family names with a space. With only a given name "A", the result is "A
     * " with a trailing space. Without user info, the result is empty.
     */
    private fun getFullName(): String {
        val userInfo = SBSFoundation.getAuth().userInfo
        return userInfo?.run {
            (if (has("given_name")) getString("given_name") + " " else "") +
                    (if (has("family_name")) getString("family_name") else "")
        } ?: ""
    }

    /**
     * stageOrder maps index strings to stage names, and its keys must parse as integers. The
     * current index is the key whose value equals stageName. The method then walks backwards past
     * "aml" and "id_legitimation" to find the last stage. Example: with
     * {"1":"personal","2":"aml","3":"docs"} and stage "docs", the index is 3, "aml" at 2 is
     * skipped, and the last stage is "personal". Running off the start gives null, which ends the
     * loop.
     */
    private fun findCurrentStage() {
        val workflow = Onboarding.workflow
        workflow?.let { data ->
            val currentStage = data.stageOrder.filter { it.value == stageName }.keys.firstOrNull()
            currentStage?.let {
                this.currentStageIndex = currentStage.toInt()
                var stage = data.stageOrder[(currentStage.toInt() - 1).toString()]
                val excludedStages = arrayOf("aml", "id_legitimation")
                var lastStageIndex: Int = it.toInt() - 1
                while (excludedStages.contains(stage)) {
                    lastStageIndex -= 1
                    stage = data.stageOrder[lastStageIndex.toString()]
                }
                setLastStage(stage)
            }
        }
    }

    /**
     * Each known identifier maps to provider state; every other identifier is looked up as a
     * translation key.
     */
    override fun getValue(identifier: String): String? {
        return when (identifier) {
            "stage_title" -> getStageTitle()
            "next_action_title" -> getNextActionTitle()
            "feedbacks.parameters.code.remaining_retry_count" -> stageData?.optString("remaining_counts").orEmpty()
            "next_action_description" -> getNextActionDescription()
            "last_stage" -> getLastStage().orEmpty()
            "full_name" -> getFullName()
            "delivery_address_validation_message" -> translate("subtitle_delivery_address")
            "onboarding_enter_delivery_address" -> translate("subtitle_delivery_address")
            else -> OnboardingTranslationHelper.getLocalizedText(identifier)
        }
    }

    override val action: ActionCallback? = action

    /**
     * Stage fields change only when data.meta exists, and meta must then hold completed_stages and
     * pending_stages, or org.json throws. setNextStage must run after completedStagesCount is set.
     * Example: 3 completed and 4 pending gives a lastStageIndex of 6. The parent provider is set
     * even without meta.
     */
    open fun applyCustomerData(response: JSONObject) {
        if (response.has("data") && response.getJSONObject("data").has("meta")) {
            val meta = response.getJSONObject("data").getJSONObject("meta")
            completedStagesCount = meta.getJSONArray("completed_stages").length()
            val pendingStages = meta.getJSONObject("pending_stages")
            setNextStage(pendingStages, completedStagesCount)
            findCurrentStage()
            lastStageIndex = completedStagesCount + pendingStages.length() - 1
        }
        setParentProvider(this)
    }

    /**
     * Each entry marks its field with the key "field_error". For example,
     * {"field":"iban","error":"invalid"} shows "iban_invalid" on "iban". Missing keys become empty
     * strings.
     */
    open fun applyParameterErrors(parameters: JSONArray) {
        for (i in 0 until parameters.length()) {
            val field = parameters.getJSONObject(i)
            val fieldId = field.optString("field", "")
            val fieldError = field.optString("error", "")
            showFieldError("${fieldId}", "${fieldId}_${fieldError}")
        }
    }

    fun setStageData(stageData: JSONObject?) {
        this.stageData = stageData
    }

    /**
     * Stays null until setParentProvider runs, usually through applyCustomerData.
     */
    override val objectDataProvider: ObjectDataProvider?
        get() = parentProvider

    open fun setParentProvider(provider: ObjectDataProvider?) {
        parentProvider = provider
    }

    override fun selectOption(dropdownId: String, option: AutoCompleteItem) {
    }

    override fun getQuery(identifier: String): DropdownQuery? {
        return dropDownQueries[identifier]
    }

    fun putDropDownQuery(key: String?, query: DropdownQuery?) {
        dropDownQueries[key] = query
    }

    open fun setLastStage(stage: String?) {
        lastStage = stage
    }

    override fun setFieldValue(identifier: String, value: Any) {
    }

    fun putDropDownValues(key: String?, values: List<DropDownValue>?) {
        dropDownValues[key] = values
    }

    override fun hasMorePages(): Boolean {
        return super<DropdownDataProvider>.hasMorePages()
    }

    fun clearDropDownQueries() {
        dropDownQueries.clear()
    }

    override fun getPageCount(): Int? {
        return super<DropdownDataProvider>.getPageCount()
    }

    override fun getLoadMoreAction() = super<DropdownDataProvider>.getLoadMoreAction()

    override fun clearSearch(identifier: String): Unit? {
        return super<DropdownDataProvider>.clearSearch(identifier)
    }

    override val labelText: String?
        get() = super<LabelScreenDataProvider>.labelText

    /**
     * Uses each value as both the filter and the shown label; a null value gives empty labels. An
     * unknown identifier returns null, not an empty list.
     */
    override fun getDropdownOptions(identifier: String): List<AutoCompleteItem>? {
        return dropDownValues[identifier]?.map {
            AutoCompleteItem().apply {
                filterLabel = it.value ?: ""
                showLabel = it.value ?: ""
                contentDescription = it.value
            }
        }
    }

    override val labelSubtitle: String?
        get() = defaultTextKey

    /**
     * pending_stages is keyed by position, so the completed count is the next stage's key.
     * Example: 2 completed reads key "2", and if that is "aml", key "3" is read instead. Any
     * missing key sets nextStage to null and logs the exception.
     */
    fun setNextStage(pendingStages: JSONObject, completedStages: Int) {
        try {
            nextStage = pendingStages.getString(completedStages.toString())
            if (nextStage == "aml") {
                nextStage = pendingStages.getString((completedStages + 1).toString())
            }
        } catch (e: JSONException) {
            nextStage = null
            SBSLogger.logException("OnboardingDataProvider", " setNextStage JSONException", e)
        }
    }

    /**
     * Rewrites date and datetime values in place to year-month-day. ISO values go through the ISO
     * formatter; anything else is treated as day-month-year. Blank values and a null field list
     * leave values untouched.
     */
    fun prefillDateFields(values: JSONObject?, customFields: List<OnboardingCustomField>?) {
        val dateFields = customFields
            ?.filter { it.fieldType == "date" || it.fieldType == "datetime" }
            ?: return
        for (field in dateFields) {
            val value = values?.optString(field.identifier)
            if (!value.isNullOrBlank() && values != null) {
                values.put(field.identifier, if (value.isValidIsoDate()) value.formatIsoDateTimeToYmd() else value.formatDmyToYmd())
            }
        }
    }

    /**
     * An empty currency posts nothing; otherwise an Amount with only the currency set is posted.
     */
    fun postAmount(liveData: MutableLiveData<Amount>?, currency: String?) {
        if (currency.isNullOrEmpty()) return
        liveData?.value = Amount.Builder().apply {
            setCurrency(currency)
        }.build()
    }

    open fun getStageTitle(): String {
        return translateStageName(stageName)
    }

    /**
     * Index of the final stage: completed plus pending, minus one.
     */
    private var lastStageIndex: Int = 0
    private var currentStageIndex: Int = 0
    private var nextStage: String? = null
    private var completedStagesCount = 0
    private var stageData: JSONObject? = null
    private var parentProvider: ObjectDataProvider? = null
    /**
     * Both maps are keyed by field identifier and accept null keys and values.
     */
    private val dropDownValues = HashMap<String?, List<DropDownValue>?>()
    private val dropDownQueries = HashMap<String?, DropdownQuery?>()
}
