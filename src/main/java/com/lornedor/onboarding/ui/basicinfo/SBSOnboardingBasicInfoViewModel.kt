/*
 * Drives the basic-info onboarding screen on top of SBSOnboardingBaseViewModel by overriding its
 * hooks. When customer attributes arrive, it emits a next event through nextEvent unless a full
 * name is already set. When the stage config loads, it reorders the screenViewDTO contents so that
 * the full-name element takes the salutation element's place. Stage naming is split:
 * currentStageName reports stageId, which setCurrentStage replaces, while initialStage always
 * reports the fixed title.
 */
package com.lornedor.onboarding.ui.basicinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.Event
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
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
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel

class SBSOnboardingBasicInfoViewModel(getAccessTokenUseCase: GetAccessTokenUseCase, getUserInfoUseCase: GetUserInfoUseCase, getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase, getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase, getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase, createCustomerUseCase: CreateCustomerUseCase, checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase, getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase, fetchCustomFieldsUseCase: FetchCustomFieldsUseCase, getStageConfigUseCase: GetStageConfigUseCase,getCustomerUseCase:GetCustomerUseCase, getCustomerStageDataUseCase: GetCustomerStageDataUseCase, submitStageDataUseCase: SubmitStageDataUseCase, cancelStageUseCase:CancelStageUseCase) : SBSOnboardingBaseViewModel(getAccessTokenUseCase, getUserInfoUseCase, getActiveWorkflowsUseCase, getWorkflowDetailsUseCase, getOnboardingScreenViewDTOUseCase, createCustomerUseCase, checkEligibilityCriteriaUseCase, getOnboardingStageFormUseCase, fetchCustomFieldsUseCase, getStageConfigUseCase,getCustomerUseCase,getCustomerStageDataUseCase,submitStageDataUseCase,cancelStageUseCase) {

    /**
     * Starts as "basic_info" and is replaced wholesale by setCurrentStage; currentStageName
     * returns whatever it holds at the time.
     */
    private var stageId = "basic_info"
    /**
     * Returned by initialStage, so the initial stage name differs from the starting stageId.
     */
    private val title = "BasicInfo"

    /**
     * Kept private so that only this class can post; the view observes the read-only nextEvent,
     * and assigning value must happen on the main thread.
     */
    private val mutableNextEvent: MutableLiveData<Event<Unit>> = MutableLiveData()
    /**
     * Event telling the view to move on to the next view
     */
    val nextEvent: LiveData<Event<Unit>> = mutableNextEvent

    /**
     * A null at any level of the attributes chain counts as no name, so the next event still fires
     * in that case.
     */
    override fun onCustomerAttributes(attributes: OnboardingAPICustomerData?) {
        // The base handling runs before the navigation decision, whichever way that decision goes.
        super.onCustomerAttributes(attributes)

        //If the name is already set, stay on this screen
        if(attributes?.data?.attributes?.fullName!= null){
            return
        }

        // Wraps Unit in an Event so observers receive a fresh object on each emission.
        mutableNextEvent.value = Event(Unit)
    }

    /**
     * If screenViewDTO is null, or either element is absent, every step below returns early and
     * the contents stay as they were.
     */
    override fun onStageConfigLoaded(stageConfig: OnboardingStageConfig) {
        super.onStageConfigLoaded(stageConfig)
        //Move the full name element to where the salutation element is


        val nameElement = screenViewDTO?.contents?.firstOrNull { it.identifier == "full-name" } ?: return
        // The salutation index is taken as if full-name were already removed. Example: [salutation, a,
        // full-name] gives index 0, so the result is [full-name, salutation, a]. And [full-name,
        // a, salutation] gives index 1, so the result is [a, full-name, salutation].
        val salutationElementIndex = screenViewDTO?.contents?.minus(nameElement)?.indexOf(screenViewDTO?.contents?.firstOrNull { it.identifier == "salutation" } ?: return) ?: return
        // The contents are copied into a mutable list, edited, and then written back as a whole.
        val contents = screenViewDTO?.contents?.toMutableList() ?: return
        contents.remove(nameElement)
        // The index was computed on the list without full-name, which is exactly this list after
        // the removal, so it lies in 0..size and add cannot go out of bounds.
        contents.add(salutationElementIndex, nameElement)
        screenViewDTO?.contents = contents
    }

    /**
     * Any string is accepted and replaces stageId without checks.
     */
    override fun setCurrentStage(stage: String) {
        stageId = stage
    }

    /**
     * Always the fixed title, unaffected by setCurrentStage.
     */
    override val initialStage: String
        get() {
            return title
        }

    override val currentStageName: String
        get() {
            return stageId
        }

}
