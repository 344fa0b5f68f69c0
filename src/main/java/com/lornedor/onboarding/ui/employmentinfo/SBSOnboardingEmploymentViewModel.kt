/*
 * Drives the employment-information stage: it passes all fourteen use cases unchanged to the
 * multi-screen base view model and overrides only the stage-specific pieces. showScreen records
 * the current screen name and waits for the screen view to be set up. It then either loads custom
 * fields or reuses the ones already held. That screen name later picks the category key under
 * which addCustomFieldsToAttributes nests matching attributes into custom_fields. A single loading
 * flag, stored by showScreen, also serves as the edit-mode answer.
 */
package com.lornedor.onboarding.ui.employmentinfo

import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.common.Event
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
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.ArrayList

class SBSOnboardingEmploymentViewModel(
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

)
{

    /**
     * Shared backing for isEditMode and isLoading, so edit mode reports whatever loading flag the
     * latest showScreen coroutine stored; it is false until then.
     */
    private var loading: Boolean = false
    override fun isEditMode(): Boolean = loading


    /**
     * Set by showScreen; when true the stage's custom fields are loaded once the screen view is ready.
    * */
    var isLoading: Boolean
        get() = loading
        // The base view model's setLoading(Boolean) is the loading-event setter.
        @JvmName("assignLoading")
        set(loading) {
            this.loading = loading
        }

    /**
     * Returns the analytics name EmploymentInfo, not the stage name; showScreen passes it to
     * loadCustomFields.
     */
    override val initialStage: String
        get() = analyticsName
    /**
     * Defaults to employment_info; the activity reads it to build stage-qualified navigation and
     * analytics names.
     */
    override var currentStageName: String
        get() = stageName
        set(s) {
            this.stageName = s
        }

    private var stageName = "employment_info"
    private val analyticsName = "EmploymentInfo"

    /**
     * Set by showScreen before its coroutine starts; it selects the category in getStageFieldKey.
     */
    private var currentScreenName : String = "employment_type"

    /**
     * Only stores the provider; the stage name and resource id are ignored.
     */
    override fun start(dataProvider: OnboardingDataProvider, stageName: String, resourceId: Int) {
        setDataProvider(dataProvider )
    }

    /**
     * Calls the base first, then inside viewModelScope emits a loading event and suspends until
     * setUpScreenViewDTOAsync completes; only then is the flag stored. With loading true, custom
     * fields are fetched for initialStage. Otherwise onCustomFieldsLoaded receives the current
     * customFields, which may still be null.
     */
    override fun showScreen(_screenName: String, animationId: Int, loading: Boolean) {
        super.showScreen(_screenName, animationId, loading)
        currentScreenName = _screenName
        viewModelScope.launch {
            loadingEvents.value = Event(true)

            val jobSetupScreenView = setUpScreenViewDTOAsync(currentScreenName, animationId)
            jobSetupScreenView.await()

            isLoading = loading
            if (isLoading) {
                loadCustomFields(initialStage)
            } else {
                onCustomFieldsLoaded(customFields)
            }
        }
    }

    /**
     * Mutates and returns the same attributes object. Each custom field whose category equals the
     * current stage key and whose identifier is present is removed from the top level, even when
     * formatting yields null. For example, on screen employment_info_salaried, a field with
     * category salaried and identifier x turns {"x":"5"} into
     * {"custom_fields":{"x":{"category":"salaried","value":formatted}}}. When customFields is
     * null, nothing changes and no custom_fields key is added.
     */
    override fun addCustomFieldsToAttributes(attributes: JSONObject): JSONObject {
        val customFields = JSONObject()
        val localCustomFields = this.customFields
        if (localCustomFields != null) {
            localCustomFields.forEach { field ->
                if (field.category == getStageFieldKey() && attributes.has(field.identifier)) {
                    val value = formatFieldValue(field, attributes.optString(field.identifier), "")
                    if (value != null) {
                        val v = JSONObject()
                        v.put("category", getStageFieldKey())
                        v.put("value", value)
                        customFields.put(field.identifier, v)
                    }
                    attributes.remove(field.identifier)
                }
            }
            attributes.put("custom_fields", customFields)
        }
        return attributes
    }
    /**
     * Maps the current screen to its field category; any other screen name yields an empty key.
     */
    override fun getStageFieldKey(): String {
        when (currentScreenName) {
            "employment_type" -> { return "employment_type"}
            "employment_info_student" -> { return "student"}
            "employment_info_salaried" -> { return "salaried"}
            "employment_info_self_employed" -> { return "self_employed"}
            else -> { return ""}
        }
    }

    /**
     * The name is appended to the caller's own list, not a copy, before the base filter runs, so
     * the caller sees the addition too.
     */
    override fun filterVisibleFields(visibleFields: ArrayList<String>): ArrayList<String> {
        var customVisibleFields = visibleFields
        customVisibleFields.add("employment_type")
        return super.filterVisibleFields(customVisibleFields)
    }

}
