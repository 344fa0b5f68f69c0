/*
 * Drives the financial information onboarding stage, which shows either an income screen or a
 * liability screen, chosen by the screen name passed to showScreen. Calling start first stores the
 * data provider that the liability methods rely on. showScreen then loads the matching layout and
 * custom fields, and the base class calls back into onStageConfigLoaded, emitScreenView and
 * sortFields. The liability screen repeats its layout once per liability and suffixes each entry's
 * field attributes and actions with _0, _1 and so on. transformAttributes later regroups those
 * suffixed form values into a JSON array.
 */
package com.lornedor.onboarding.ui.financialinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSFabElementDTO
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
import com.lornedor.onboarding.lowcode.FinancialInfoDataProvider
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.lowcode.copyDtoList
import com.lornedor.onboarding.lowcode.getAction
import com.lornedor.onboarding.lowcode.getAttribute
import com.lornedor.onboarding.lowcode.isOptional
import com.lornedor.onboarding.lowcode.setAction
import com.lornedor.onboarding.lowcode.setAttribute
import com.lornedor.onboarding.ui.common.IMultiScreenViewModel
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseViewModel
import com.lornedor.onboarding.utils.StringUtils
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.max

class SBSOnboardingFinancialInfoViewModel(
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
) : SBSOnboardingMultiScreenBaseViewModel(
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
),
    IMultiScreenViewModel {

    /**
     * Backs isEditMode and is set from the flag passed to showScreen.
     */
    private var stageConfigRequired = false

    /**
     * Null when start was never called or its provider is not a FinancialInfoDataProvider. Every
     * use goes through a safe call, so those steps then do nothing.
     */
    private var financialInfoDataProvider: FinancialInfoDataProvider? = null

    override var currentStageName: String = "financial_info"

    /**
     * Only the literal names "FinancialInfo" and "Liability" map to a stage key in
     * getStageFieldKey. Any other value yields an empty key, so none of the income or liability
     * branches run.
     */
    private var screenName = SBSFinancialScreenType.INCOME.toString()

    /**
     * Index of the last liability entry added, where -1 means none. addLiabilityScreen
     * pre-increments it, so the first entry gets 0 and the entry count is liabilityIndex + 1.
     */
    private var _liabilityIndex = -1
    val liabilityIndex: Int get() = _liabilityIndex

    /**
     * Posted by selectLiabilityAction with the parsed index of the entry being removed.
     */
    private val liabilityIndexData = MutableLiveData<Event<Int>>()
    val liabilityIndexLiveData: LiveData<Event<Int>> get() = liabilityIndexData

    private val lastLiabilityIndexData = MutableLiveData<Event<Int>>()
    private val lastLiabilityIndexLiveData: LiveData<Event<Int>> get() = lastLiabilityIndexData

    /**
     * Merges both index events into one stream: first is true when the last index was posted, and
     * second is true when an entry was selected for removal. The indices themselves are not
     * carried, so observers read them from liabilityIndexLiveData or liabilityIndex.
     */
    private val pairMediator = MediatorLiveData<Event<Pair<Boolean, Boolean>>>()
    val pairLiveData: LiveData<Event<Pair<Boolean, Boolean>>> get() = pairMediator

    /**
     * Each source feeds the mediator only while pairLiveData has an active observer.
     */
    init {
        pairMediator.addSource(liabilityIndexLiveData) { pairMediator.value = Event(Pair(false, true)) }
        pairMediator.addSource(lastLiabilityIndexLiveData) { pairMediator.value = Event(Pair(true, false)) }
    }

    /**
     * Stays INCOME on the liability screen as well.
     */
    override val customFieldCategory: String
        get() = SBSFinancialScreenType.INCOME.toString()

    /**
     * Resets the liability counter so that entries re-added for this screen start again at 0.
     * Loading is flagged before the layout request, and custom fields load only after the awaited
     * layout. With an empty stage key, no layout is requested here.
     */
    override fun showScreen(_screenName: String, theme: Int, _isStageConfigRequired: Boolean) {
        super.showScreen(_screenName, theme, _isStageConfigRequired)
        _liabilityIndex = -1
        // screenName must be set before the coroutine reads getStageFieldKey(), which is derived from
        // it.
        screenName = _screenName
        stageConfigRequired = _isStageConfigRequired
        viewModelScope.launch {
            loadingEvents.value = Event(true)
            if (getStageFieldKey() == SBSFinancialScreenType.INCOME.toString()) {
                val screenViewDTOAsync = setUpScreenViewDTOAsync(
                    "financial_income",
                    theme
                )
                screenViewDTOAsync.await()
            } else if (getStageFieldKey() == SBSFinancialScreenType.LIABILITY.toString()) {
                val screenViewDTOAsync = setUpScreenViewDTOAsync(
                    "financial_liability",
                    theme
                )
                screenViewDTOAsync.await()
            }
            loadCustomFields(_screenName)
        }
    }

    override fun start(
        dataProvider: OnboardingDataProvider,
        stageName: String,
        resourceId: Int
    ) {
        setDataProvider(dataProvider)
        financialInfoDataProvider = dataProvider as? FinancialInfoDataProvider
    }

    /**
     * Returns an empty string for any other screen name, which matches neither branch in the
     * callers.
     */
    override fun getStageFieldKey(): String {
            if (screenName == "FinancialInfo")
                return SBSFinancialScreenType.INCOME.toString()
            else if (screenName == "Liability")
                return SBSFinancialScreenType.LIABILITY.toString()

            return ""
        }


    override fun isEditMode(): Boolean = stageConfigRequired


    /**
     * Null leaves the current list untouched. Otherwise the new fields go first, followed by those
     * already held, and duplicates are not removed; for example, existing [A] plus new [B] gives
     * [B, A].
     */
    override fun setCustomFields(customFields: List<OnboardingCustomField>?) {
        if (customFields != null) {
            val combined = customFields.toMutableList().apply {
                addAll(this@SBSOnboardingFinancialInfoViewModel.getCustomFields().orEmpty())
            }
            super.setCustomFields(combined)
        }
    }

    /** The config last loaded for this stage; the income screen clears it once ready. */
    private var stageConfig: OnboardingStageConfig? = null

    /**
     * On the income screen, the validation entry named after LIABILITY sets toggleState to
     * (mandatory, visible), each true only for the exact string "true". When the config carries a
     * config value and hasShowableElements holds, the skip buttons are dropped from the current
     * layout's bottom elements.
     */
    override fun onStageConfigLoaded(stageConfig: OnboardingStageConfig) {
        this.stageConfig = stageConfig
        super.onStageConfigLoaded(stageConfig)
        if (getStageFieldKey() == SBSFinancialScreenType.INCOME.toString()) {
            stageConfig.fieldValidations?.forEach { validations ->
                if (validations.fieldName == SBSFinancialScreenType.LIABILITY.toString()) {
                    financialInfoDataProvider?.toggleState =
                        Pair(
                            validations.mandatory == "true",
                            validations.visible == "true"
                        )
                }
            }
        }
        screenViewDTO?.let { screenViewDTO ->
            if (stageConfig.config != null && hasShowableElements(screenViewDTO)) {
                screenViewDTO?.let { dto ->
                    dto.bottomElements = screenViewDTO.bottomElements?.filter {
                        !(it.identifier == "income-skip"
                            || it.identifier == "liability-skip")
                    }
                }
            }
        }
    }

    /**
     * On the liability screen the result ignores the items and depends only on toggleState: with a
     * non-empty list, it is true when the section is not visible or is mandatory, and false when
     * toggleState is null. Elsewhere it is true as soon as one item is not optional. For example,
     * toggleState (false, true) gives false, so the skip buttons stay.
     */
    private fun hasShowableElements(screenContent: SBSScreenViewDTO): Boolean {
        val contents = screenContent.contents
        if (contents.isEmpty())
            return false
        for (item in contents) {
            if (getStageFieldKey() == SBSFinancialScreenType.LIABILITY.toString()) {
                financialInfoDataProvider?.toggleState?.let {
                    if (!it.second) return true
                }
                financialInfoDataProvider?.toggleState?.let {
                    if (it.first) return true
                }
                continue
            } else if (item.isOptional()) {
                continue
            }
            return true
        }
        return false
    }

    /**
     * On the liability screen the given DTO is ignored. One entry is added per liability in the
     * last customer data, or a single entry when there are none, so saved liabilities get matching
     * entries to fill.
     */
    override fun emitScreenView(sbsScreenViewDTO: SBSScreenViewDTO?) {
        if (getStageFieldKey() == SBSFinancialScreenType.LIABILITY.toString()) {

            val customerLiabilityList= getLastCustomerData()?.body?.attributes?.liabilities
            if(customerLiabilityList != null && customerLiabilityList.isNotEmpty()){
                customerLiabilityList.forEachIndexed { index, liability ->
                     addLiabilityScreen()
                }
            }else{
                // Initialize with the base screen
                addLiabilityScreen()
            }

        } else {
            super.emitScreenView(sbsScreenViewDTO)
        }

    }

    /**
     * Only the income screen drops the config, so the liability screen keeps it for
     * copyIncomeAttributes and removeLiabilityFields.
     */
    override fun onScreenReady() {
        if (getStageFieldKey() == SBSFinancialScreenType.INCOME.toString()) {
            stageConfig = null
        }
        super.onScreenReady()
    }

    /**
     * The null check runs before the provider is told about a new entry, so no provider entry is
     * added without a layout.
     */
    fun addLiabilityScreen() {
        if (screenViewDTO == null) return
        (dataProvider as? FinancialInfoDataProvider)?.addLiabilityLiveData()

        val screenViewDTO = this.screenViewDTO ?: return
        val currentContents = screenViewDTO?.contents ?: return
        // Each entry gets its contents through copyDtoList and an empty FAB. Entries after the
        // first omit the outstanding-loan field, so only entry 0 shows it.
        val sbsScreenViewDTO = screenViewDTO.copy(
            contents = currentContents.toMutableList().copyDtoList(),
            fab = SBSFabElementDTO("", "", 0)
        ).apply {
            if (_liabilityIndex > -1) {
                contents = contents.filter {
                    it.identifier != "liability-outstanding-loan"
                }
            }
        }
        // The first call gives 0, and the suffix below uses it; with a base attribute "amount",
        // the entries carry "amount_0", "amount_1" and so on.
        val newIndex = ++_liabilityIndex
        suffixFieldIds(sbsScreenViewDTO.contents, newIndex)
        // Calls the base version directly, since the override here would add entries again.
        super.emitScreenView(sbsScreenViewDTO)
    }

    /**
     * Blank attributes and actions are left without a suffix.
     */
    private fun suffixFieldIds(contents: List<SBSDesignElementDTO>?, index: Int) {
        contents?.forEach { field ->
            if (field.getAttribute().isNotBlank()) {
                field.setAttribute("${field.getAttribute()}_$index")
            }
            if (field.getAction().isNotBlank()) {
                field.setAction("${field.getAction()}_$index")
            }
        }
    }

    /**
     * Only the counter changes here; the provider and the emitted screens are not touched.
     */
    fun decrementLiabilityIndex() {
        _liabilityIndex--
    }


    /**
     * Emits through the mediator as Pair(true, false).
     */
    fun postLastLiabilityIndex(lastLiabilityIndex: Int) {
        lastLiabilityIndexData.value = Event(lastLiabilityIndex)
    }

    /**
     * Needs the stage config, which the liability screen keeps; with none, nothing is removed.
     * Each LIABILITY-category field name gets the index suffix, so field "amount" with index 2
     * removes "amount_2".
     */
    fun removeLiabilityFields(removedIndex: Int) {
        stageConfig?.fieldValidations?.forEach { validation ->
            if (validation.category == SBSFinancialScreenType.LIABILITY.toString()) {
                dataProvider?.removeFieldModels(listOf("${validation.fieldName}_$removedIndex"))
            }
        }
    }

    /**
     * Acts only when at least two entries exist (liabilityIndex > 0) and the action name carries
     * an index suffix, so the last remaining entry is never removed through this path.
     */
    fun selectLiabilityAction(actionName: String) {
        val index = StringUtils.parseIndexSuffix(actionName)
        if (liabilityIndex > 0 && index != -1) {
            (dataProvider as? FinancialInfoDataProvider)?.removeLiabilityAt(index)
            liabilityIndexData.value = Event(index)
        }
    }

    /**
     * Null input returns null. On the liability screen, a new object is built from the income
     * fields plus either an empty "liabilities" array (when skip_liability is true) or the
     * regrouped entries; no other raw keys are carried over. On the income screen, the input
     * itself gains an empty "liabilities" array if it is missing.
     */
    override fun transformAttributes(attributes: JSONObject?): JSONObject? {
        if (attributes == null)
            return null
        if (getStageFieldKey() == SBSFinancialScreenType.LIABILITY.toString()) {
            val apiAttributes = org.json.JSONObject()
            // Runs first so that the income values are removed from the raw data before the
            // suffixed keys are scanned.
            copyIncomeAttributes(attributes, apiAttributes)
            if (attributes.has("skip_liability")
                && attributes.optBoolean("skip_liability")
            ) {
                apiAttributes.put("liabilities", org.json.JSONArray())
            } else {
                buildLiabilityAttributes(attributes, apiAttributes)
            }
            return super.transformAttributes(apiAttributes)
        } else {
            if(!attributes.has("liabilities")) {
                attributes.put("liabilities", org.json.JSONArray())
            }
            return super.transformAttributes(attributes)
        }
    }

    /**
     * Moves INCOME attributes from raw form data into [attrs].
     */
    private fun copyIncomeAttributes(attributes: JSONObject, attrs: JSONObject) {
        // Only INCOME fields present in the raw data are moved, and their values are copied as
        // strings whatever their JSON type.
        stageConfig?.fieldValidations?.forEach { field ->
            if (field.category == SBSFinancialScreenType.INCOME.toString() && attributes.has(field.fieldName)) {
                attrs.put(field.fieldName, attributes.optString(field.fieldName))
                attributes.remove(field.fieldName)
            }
        }
    }

    /**
     * Builds the liability JSONArray from attributes whose keys carry an index suffix.
     */
    private fun buildLiabilityAttributes(attributes: JSONObject, attrs: JSONObject) {
        // The first pass only sizes the array. maxIndex starts at 0, so with no suffixed keys the
        // result is a one-slot array holding null.
        val keys = attributes.keys()
        var maxIndex = 0
        while (keys.hasNext()) {
            val key = keys.next()
            val index = StringUtils.parseIndexSuffix(key)
            if (index != -1) {
                maxIndex = max(maxIndex, index)
            }
        }

        // Slots with no matching keys stay null; for example, keys "amount_0" and "amount_2" fill
        // slots 0 and 2 and leave slot 1 null.
        val liabilityList: Array<JSONObject?> = Array<JSONObject?>(maxIndex + 1){null}

        val keys2 = attributes.keys()
        while (keys2.hasNext()) {
            val key = keys2.next()
            val index = StringUtils.parseIndexSuffix(key)
            if (index != -1) {
                val entry = liabilityList[index] ?: JSONObject()
                val keyWithoutIndex = StringUtils.stripIndexSuffix(key)
                // A key whose stripped name matches a custom field identifier is formatted by
                // getCustomFieldValue. All other values are stored as strings.
                val customField: OnboardingCustomField? = getCustomFields()?.firstOrNull { it.identifier == keyWithoutIndex }
                if (customField != null) {
                    // For custom fields, format value for request
                    val value = customField.let {
                        getCustomFieldValue(it, attributes.optString(key), "")
                    }
                    entry.put(keyWithoutIndex, value)
                } else {
                    entry.put(keyWithoutIndex, attributes.optString(key))
                }
                liabilityList[index] = entry
            }
        }
        attrs.put(SBSFinancialScreenType.LIABILITY.toString(), org.json.JSONArray(liabilityList.toList()))
    }

    override fun sortFields(
        contents: MutableList<SBSDesignElementDTO>,
        fieldOrder: HashMap<String, Int>
    ) {
        // Refers to the same map as fieldOrder, so the MAX_VALUE entries written below stay in the
        // caller's map.
        val totalFields = fieldOrder

        if (getStageFieldKey() == SBSFinancialScreenType.LIABILITY.toString()) {
            // Gives the remove and add buttons the largest order so that they sort to the end.
            contents.filter {
                it.identifier == "remove-liability" || it.identifier == "add-another-liability"
            }.forEach { field ->
                field.identifier?.let { identifier ->
                    totalFields[identifier] = Int.MAX_VALUE
                }
            }
            if (contents.size > 1) {
                // Each field is looked up by its attribute first, then by its identifier.
                // compareValues puts null before any number, so fields found in neither lookup
                // come first, and the stable sort keeps equal fields in their existing order.
                contents.sortWith { f1, f2 ->
                    val i1 = totalFields[f1.getAttribute()] ?: totalFields[f1.identifier]
                    val i2 = totalFields[f2.getAttribute()] ?: totalFields[f2.identifier]
                    compareValues(i1,i2)
                }
            }
        } else {
            super.sortFields(contents, fieldOrder)
        }
    }
}
