/*
 * Drives the offer step of onboarding: once the stage config arrives, it fetches the offers and
 * publishes them, then builds the attributes sent for the chosen offer. The base view model calls
 * onStageConfigLoaded, which reads an optional offer_order object into a map and passes it to
 * loadOffers. loadOffers gets a token, requests offers in the device language and posts them to
 * offersData, or shows an error. The UI sets selectedOffer, and transformAttributes turns it into
 * the submitted JSON.
 */
package com.lornedor.onboarding.ui.offer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.data.model.OnboardingOffer
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetOffersUseCase
import com.lornedor.onboarding.domain.usecases.GetOffersUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Passes the first fourteen use cases to the base class and keeps only the offers use case for
 * itself, so their order must match the base constructor.
 */
internal class SBSOnboardingOffersViewModel(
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
    getOffersUseCase: GetOffersUseCase
) : SBSOnboardingBaseViewModel(getAccessTokenUseCase, getUserInfoUseCase, getActiveWorkflowsUseCase, getWorkflowDetailsUseCase, getOnboardingScreenViewDTOUseCase, createCustomerUseCase, checkEligibilityCriteriaUseCase, getOnboardingStageFormUseCase, fetchCustomFieldsUseCase, getStageConfigUseCase, getCustomerUseCase, getCustomerStageDataUseCase, submitStageDataUseCase, cancelStageUseCase) {

    /**
     * Public and set from outside. In this file only transformAttributes reads it; while it is
     * null, the submitted attributes carry no offer id.
     */
    var selectedOffer: OnboardingOffer? = null

    private val offersUseCase = getOffersUseCase

    /**
     * Overrides the base stage name. The capitalised title below is what initialStage returns.
     */
    override var currentStageName: String = "offer"
    private val title: String = "Offer"


    /**
     * Both properties refer to the same object, so a value posted through the mutable one reaches
     * observers of offersData.
     */
    val offersLiveData = MutableLiveData<List<OnboardingOffer>>()
    val offersData: LiveData<List<OnboardingOffer>> = offersLiveData

    /**
     * Runs only from onStageConfigLoaded, so offers are requested once per config delivery.
     */
    private fun loadOffers(offerOrder: HashMap<String, String>) {
        // Turns loading on before the coroutine starts, so the token fetch also happens while
        // loading is shown.
        loadingEvents.value = com.lornedor.foundation.common.Event(true)
        viewModelScope.launch {
            val tokenAsync = getTokenAsync()
            // With no token the coroutine ends here after ending the loading state, so offersData
            // does not emit.
            val token = tokenAsync.await() ?: run {
                loadingEvents.value = com.lornedor.foundation.common.Event(false)
                return@launch
            }
            // Sends the language code only, such as "fr" on a French device, not the country.
            val language = Locale.getDefault().language
            val requestValue = GetOffersUseCaseRequestValue(offerOrder, language)
            val result = offersUseCase.getOffers(token, requestValue)
            // Loading is cleared before the branch, so both the error and the success path end it.
            loadingEvents.value = com.lornedor.foundation.common.Event(false)
            // On success the data is cast to a list of offers without a check and passed through
            // applyOfferOrderList before it is posted.
            when (result) {
                is Result.Error ->
                    showError(result.exception, result.errorResponse)
                is Result.Success ->
                    @Suppress("UNCHECKED_CAST")
                    offersLiveData.value = applyOfferOrderList(offerOrder, result.data as List<OnboardingOffer>)
            }
        }
    }

    private fun applyOfferOrderList(offerOrder: HashMap<String, String>, offers: List<OnboardingOffer>): List<OnboardingOffer> {
        // Offers are kept in the order they were received
        return offers
    }

    /**
     * Adds to the caller's list in place, so the caller also sees the new entry. If the entry is
     * already present, it appears twice.
     */
    override fun filterVisibleFields(visibleFields: ArrayList<String>): ArrayList<String> {
        visibleFields.add("offer_selection")
        return super.filterVisibleFields(visibleFields)
    }

    override fun onStageConfigLoaded(stageConfig: OnboardingStageConfig) {
        // Offers load only when the config is present; otherwise
        // offersData never emits.
        stageConfig.config?.let { config ->
            val stageJson = JSONObject(config.toString())
            // Offer order is optional
            if (stageJson.has("offer_order")) {
                // Every key is read as a string. For example, {"a":"1","b":"2"} becomes the map
                // a=1, b=2.
                val orderJson = stageJson.getJSONObject("offer_order")
                val orderMap = HashMap<String, String>()
                for (key in orderJson.keys()) {
                    val value = orderJson.getString(key)
                    orderMap[key] = value
                }
                loadOffers(orderMap)
            } else {
                loadOffers(HashMap())
            }
        }
    }

    /**
     * The incoming attributes are not read, and a new object is built from selectedOffer alone.
     * With org.json, putting a null uid stores no offer_id key.
     */
    override fun transformAttributes(attributes: JSONObject?): JSONObject? {
        val result = JSONObject()
        result.put("offer_id", selectedOffer?.uid)
        // Falls back to "en" when no offer is selected or the offer gives no locale.
        val language = selectedOffer?.getLocale() ?: "en"
        result.put("locale", language)
        // The acceptance flag is added only when the offer requires it. Otherwise the key is
        // absent rather than false.
        if (selectedOffer?.isTermsAndConditionRequired == true) {
            result.put("terms_and_conditions_acceptance", true)
        }
        // Reads shared Onboarding state, so the card account id depends on whatever set it
        // earlier.
        val cbsIdentifier = Onboarding.cbsIdentifier
        if (cbsIdentifier != null) {
            result.put("account_id_for_card", cbsIdentifier)
        }
        return result
    }

    override val initialStage: String get() = title
}
