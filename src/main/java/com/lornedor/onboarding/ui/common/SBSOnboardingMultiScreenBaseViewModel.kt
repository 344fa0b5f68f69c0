/*
 * Extends the document-onboarding view model so that a server stage config can shape a stage's
 * form, which may be shown across several screens. applyStageConfig does the core work. It records
 * the config, marks matching fields as optional or mandatory, drops fields not meant to be shown
 * and orders the rest. It then publishes the screen and either loads saved stage data in edit mode
 * or replays the customer data cached by onCustomerAttributes. A screen switch is published only
 * as a name, through screenData.
 */
package com.lornedor.onboarding.ui.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.Event
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.DeleteCustomerDocumentUseCase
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
import com.lornedor.onboarding.domain.usecases.UploadDocumentUseCase
import com.lornedor.onboarding.lowcode.OnboardingDocumentPickerDataProvider
import com.lornedor.onboarding.lowcode.getAttribute
import com.lornedor.onboarding.lowcode.setOptional

abstract class SBSOnboardingMultiScreenBaseViewModel(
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
	uploadDocumentUseCase: UploadDocumentUseCase? = null,
	deleteDocumentUseCase: DeleteCustomerDocumentUseCase? = null
) : SBSOnboardingDocumentViewModel(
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
	cancelStageUseCase,
	uploadDocumentUseCase,
	deleteDocumentUseCase
), IMultiScreenViewModel {

	/**
	 * Cached by onCustomerAttributes so that applyStageConfig can replay it after the form is
	 * rebuilt outside edit mode.
	 */
	private var lastCustomerData: OnboardingAPICustomerData? = null
	/**
	 * Set at the start of applyStageConfig. onStageConfigLoaded compares against it by identity,
	 * and getStageConfig reuses it outside edit mode.
	 */
	private var currentStageConfig: OnboardingStageConfig? = null

	private val mutableScreenName = MutableLiveData<String>()
	private val screenNameLiveData: LiveData<String> = mutableScreenName

	override fun onCustomerAttributes(attributes: OnboardingAPICustomerData?) {
		// Loading is switched off first, even when attributes is null.
		loadingEvents.value = Event(false)

		lastCustomerData = attributes

		super.onCustomerAttributes(attributes)
	}

	override fun setCustomFields(customFields: List<OnboardingCustomField>?) {
		// Multi-screen forms take the fields directly and also pass them to the data provider when
		// it is a document picker provider. Single-screen forms request the current stage's config
		// instead.
		if (isMultiScreen()) {
			super.setCustomFields(customFields)
			(dataProvider as? OnboardingDocumentPickerDataProvider)?.setCustomFields(customFields)
		} else {
			getStageConfig(currentStageName)
		}
	}

	override fun applyStageConfig(stageConfig: OnboardingStageConfig?) {
		this.currentStageConfig = stageConfig

		// Without a screen view or its contents nothing further happens, though the config has
		// already been recorded above.
		screenViewDTO?.let { screenViewDTO ->
			screenViewDTO.contents?.toMutableList()?.let { allFields ->
				val fieldsToDisplay = filterVisibleFields(ArrayList())

				// Only validations whose category equals getStageFieldKey() are read. A field is
				// shown when visible or mandatory is exactly the string "true", so visible "false"
				// with mandatory "true" still shows it, as a required field.
				val fieldPositions = HashMap<String, Int>()
				// Merge configuration data with available custom fields
				stageConfig
					?.fieldValidations
					?.filter { it.category == getStageFieldKey() }
					?.forEach { fieldConfig ->
						if (
							fieldConfig.visible == "true" ||
							fieldConfig.mandatory == "true"
						) {
							fieldsToDisplay.add(fieldConfig.fieldName)
						}
						// An entry without an order gets no position, so sortFields receives
						// positions only for ordered fields.
						fieldConfig.order?.toInt()?.let { order ->
							fieldPositions[fieldConfig.fieldName] = order
						}

						// For each config entry, every content element is visited. A matching
						// attribute sets optional to the inverse of mandatory.
						// onUpdateMandatoryField runs for every element, matching or not, so 3
						// entries over 10 elements make 30 calls.
						allFields.forEachIndexed { index, element ->
							if (element.getAttribute() == fieldConfig.fieldName) {
								allFields[index].setOptional(fieldConfig.mandatory != "true")
							}
							onUpdateMandatoryField(element, fieldConfig)
						}
					}

				// Elements with an empty attribute have no field name and are always kept. Named
				// fields stay only if listed for display, so with a null config only the names
				// from filterVisibleFields survive.
				allFields
					.filter {
						(
							it.getAttribute().isEmpty() ||
								it.getAttribute() in fieldsToDisplay
						)
					}
					.toMutableList()
					.let {
						sortFields(it, fieldPositions)
						screenViewDTO?.contents = it

						// Passes the object that was just recorded, so this class's
						// onStageConfigLoaded does not call applyStageConfig again.
						stageConfig?.let(this::onStageConfigLoaded)
						emitScreenView(screenViewDTO)
						// Edit mode loads the saved stage data. Otherwise the cached customer data
						// is replayed, which also ends loading.
						if (isEditMode()) {
							getCustomerStageData()
						} else {
							onCustomerAttributes(lastCustomerData)
						}
					}
			}
		}
	}

	/**
	 * A config loaded from the server is applied; the one being applied (applyStageConfig hands it to
	 * this hook for the stage's own settings) is not applied again.
	 */
	override fun onStageConfigLoaded(stageConfig: OnboardingStageConfig) {
		if (stageConfig !== currentStageConfig) applyStageConfig(stageConfig)
	}

	override fun getStageConfig(stageName: String, listener: ((OnboardingStageConfig) -> Unit)?) {
		// Outside edit mode, a request for the current stage reapplies the cached config instead
		// of calling super; in this branch the listener is not invoked.
		if (!isEditMode() && stageName == currentStageName) {
			applyStageConfig(currentStageConfig)
		} else {
			super.getStageConfig(stageName, listener)
		}
	}

	override val screenData: LiveData<String>
		get() = screenNameLiveData

	override fun showScreen(screenName: String, resourceId: Int, isStageConfigRequired: Boolean) {
		// Only the name is published, and resourceId and isStageConfigRequired are not used here.
		// setValue must run on the main thread.
		mutableScreenName.setValue(screenName)
	}

	abstract fun getStageFieldKey(): String
    abstract fun isEditMode(): Boolean
	open fun isMultiScreen(): Boolean = true
	fun getLastCustomerData(): OnboardingAPICustomerData? = lastCustomerData
	fun getCurrentStageConfig(): OnboardingStageConfig? = currentStageConfig
}
