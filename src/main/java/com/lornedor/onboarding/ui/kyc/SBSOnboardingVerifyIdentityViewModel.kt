/*
 * Drives the verify-identity KYC onboarding screen by loading the screen's layout DTO and the KYC
 * workflow separately, then completing the screen from both plus the customer's KYC status. start
 * posts the loaded screen DTO into one source and getKycWorkflow posts the workflow details into
 * another, and pairLiveData is built over those two sources. buildScreen takes the same two kinds
 * of values plus the status. It fills the static-list element with a status line followed by the
 * workflow's stage labels, drops either the skip button or the warning, and emits the result. The
 * loading flag is raised in start and lowered only in buildScreen, and buildScreen changes the DTO
 * it is given in place.
 */
package com.lornedor.onboarding.ui.kyc

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.listeners.PairMediatorLiveData
import com.lornedor.foundation.data.network.entity.customer.CustomerKycStatusDto
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.KeyValue
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType
import com.lornedor.onboarding.data.model.OnboardingWorkflow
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
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import com.lornedor.onboarding.utils.HashMapUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Every use case is forwarded unchanged to the base class; none is held as a property here except
 * the workflow-details one below.
 */
class SBSOnboardingVerifyIdentityViewModel(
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
) : SBSOnboardingBaseViewModel(
    getAccessTokenUseCase = getAccessTokenUseCase,
    getUserInfoUseCase = getUserInfoUseCase,
    getActiveWorkflowsUseCase = getActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase = getWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase = getOnboardingScreenViewDTOUseCase,
    createCustomerUseCase = createCustomerUseCase,
    checkEligibilityCriteriaUseCase = checkEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase = getOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase = fetchCustomFieldsUseCase,
    getStageConfigUseCase = getStageConfigUseCase,
    getCustomerUseCase = getCustomerUseCase,
    getCustomerStageDataUseCase = getCustomerStageDataUseCase,
    submitStageDataUseCase = submitStageDataUseCase,
    cancelStageUseCase = cancelStageUseCase
) {

    // Constructor parameters without val are not properties, so this copy is what lets
    // getKycWorkflow reach the use case after construction.
    private val workflowDetailsUseCase = getWorkflowDetailsUseCase

    // Written only by start, and only when the base class produced a non-null screenViewDTO.
    private val mediatorLiveDataScreenView = MutableLiveData<Event<SBSScreenViewDTO>>()

    // Written only by getKycWorkflow, and only on a successful result.
    private val mediatorLiveDataKycWorkflow = MutableLiveData<Event<OnboardingWorkflow>>()

    // Internal, so it can be observed from inside this module but not by other modules.
    internal val pairLiveData =
        PairMediatorLiveData(mediatorLiveDataScreenView, mediatorLiveDataKycWorkflow)

    override var currentStageName: String = "kyc_verify_identity"

    override val initialStage: String = "verifyIdentity"

    override fun start(dataProvider: OnboardingDataProvider, stageName: String, stageIndex: Int) {
        setDataProvider(dataProvider)

        viewModelScope.launch {
            // Set with value rather than postValue because viewModelScope runs on the main thread,
            // so the flag is raised before any awaiting begins.
            loadingEvents.value = Event(true)

            val screenViewAsync = setUpScreenViewDTOAsync(stageName, stageIndex)

            // Waits for the base class to finish loading, so screenViewDTO is read only after
            // setUpScreenViewDTOAsync has completed.
            screenViewAsync.await()

            // If screenViewDTO is still null, nothing is posted and the loading flag raised above
            // stays on, because only buildScreen lowers it.
            mediatorLiveDataScreenView.postValue(Event(screenViewDTO ?: return@launch))
        }
    }

    // A blocking KYC status hides the skip button, otherwise the warning is hidden
    private fun applyKycStatusFilter(
        sbsScreenViewDTO: SBSScreenViewDTO,
        customerKycStatusDto: CustomerKycStatusDto.Data.Attributes?
    ){
        // A null status changes nothing, so both the skip button and the warning stay; an
        // isBlocking of false or null counts as non-blocking and removes the warning.
        customerKycStatusDto?.let { data->
            when{
                data.isBlocking == true ->{
                    // A null bottomElements list stays null.
                    sbsScreenViewDTO.bottomElements = sbsScreenViewDTO.bottomElements?.filter { it.identifier != "verify-identity-skip" }
                }
                else ->{
                    sbsScreenViewDTO.contents = sbsScreenViewDTO.contents.filter { it.identifier != "verify-identity-warning" }
                }
            }
        }
    }
    // Returns the Job so callers can join or cancel the request. If no token is obtained, it stops
    // without posting anything and without reporting an error.
    fun getKycWorkflow(workflowId: String): Job {

        return viewModelScope.launch {

            val token = getTokenAsync().await() ?: return@launch

            when (val result = workflowDetailsUseCase.getWorkflowDetails(token, workflowId)) {

                is Result.Error -> showError(
                    exception = result.exception,
                    errorResponse = result.errorResponse
                )

                is Result.Success -> mediatorLiveDataKycWorkflow.postValue(Event(result.data))

            }
        }
    }

    fun buildScreen(
        sbsScreenViewDTO: SBSScreenViewDTO,
        workflowData: OnboardingWorkflow,
        customerKycStatusDto: CustomerKycStatusDto.Data.Attributes?
    ) {
        // hide loading
        loadingEvents.postValue(Event(false))

        // remove drops only the first element equal to "manual_review"; the list must be mutable
        // and may hold nulls.
        val sortedLabelsList =
            HashMapUtils.sortHashMapByKeyAndGetValues(
                inputMap = workflowData.stageOrder
            ).apply { remove("manual_review") }

        // If no element carries this identifier, no bullets are built, but the status filter and
        // emit below still run.
        val sbsDesignElementDTO = sbsScreenViewDTO.contents.firstOrNull {
            it.identifier == "verify-identity-static-list"
        }

        sbsDesignElementDTO?.let { staticDesignElement ->
            val mappings = arrayListOf<SBSMapping>()
            val bulletPoints: MutableList<KeyValue> = arrayListOf()
            when {
                // The == 0 test can only pass when the status is non-null, which is why isBlocking
                // is read without ?. here. A null isBlocking is not false, so it falls through to
                // the else branch.
                customerKycStatusDto?.expirationDays == 0 && customerKycStatusDto.isBlocking == false -> {
                    bulletPoints.add(
                        KeyValue(
                            type = ValueType.TRANSLATION,
                            value = "verify_identity_recover_skip_with_today_expiry"
                        )
                    )
                }

                // An example: expirationDays 1 with isBlocking false gives the one-day key with
                // formattedText "1".
                customerKycStatusDto?.expirationDays == 1 && customerKycStatusDto.isBlocking == false -> {
                    bulletPoints.add(
                        KeyValue(
                            type = ValueType.TRANSLATION,
                            value = "verify_identity_recover_skip_with_oneday_expiry",
                            formattedText = customerKycStatusDto.expirationDays.toString()
                        )
                    )
                }

                else -> {
                    bulletPoints.add(
                        KeyValue(
                            type = ValueType.TRANSLATION,
                            value = if (customerKycStatusDto?.isBlocking == true) "verify_identity_recover_block" else "verify_identity_recover_skip",
                            formattedText = customerKycStatusDto?.expirationDays.toString()
                        )
                    )
                }

            }

            // a missing label aborts building the whole screen
            sortedLabelsList.forEach {
                // This return is non-local because forEach is inline. A null label leaves
                // buildScreen before the mappings are set, before the filter runs and before the
                // screen is emitted.
                bulletPoints.add(
                    KeyValue(
                        type = ValueType.TRANSLATION,
                        value = it ?: return
                    )
                )
            }

            // A single mapping with a null type carries all bullets: the status line first, then
            // the stage labels in list order.
            mappings.add(
                SBSMapping(
                    type = null,
                    fields = bulletPoints
                )
            )
            // Replaces whatever mappings the element already had, rather than appending to them.
            staticDesignElement.mappings = mappings
        }

        // The filter runs after the mappings are set and acts on the same DTO object, so the
        // emitted screen reflects both changes.
        applyKycStatusFilter(sbsScreenViewDTO,customerKycStatusDto)

        emitScreenView(sbsScreenViewDTO)
    }

}
