/*
 * Runs the product stage of onboarding. When applyStageConfig gets a config, the first uid under
 * "product_order" is fetched with the current language and bearer token, and the product is
 * published through LiveData. start sets the data provider, builds the screen view DTO, and for
 * card products without an image drops the "card_image" content before emitting it.
 * transformAttributes gates submission on terms acceptance and adds the product id and card
 * account id. The selected product is whatever the latest successful fetch stored, so start and
 * transformAttributes only see a product once fetchProduct has completed.
 */
package com.lornedor.onboarding.ui.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.data.model.OnboardingProduct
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
import com.lornedor.onboarding.domain.usecases.GetProductUseCase
import com.lornedor.onboarding.domain.usecases.GetProductUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class SBSOnboardingProductViewModel(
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
    private val getProductUseCaseCase: GetProductUseCase
) : SBSOnboardingBaseViewModel(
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
     * Backing value for currentStageName; it stays "product" until the setter overwrites it.
     */
    private var flowName: String = "product"
    /**
     * Read when each request value is built, so a language change only affects fetches started
     * afterwards.
     */
    var language: String = "en"
    /**
     * Null until a fetch succeeds; also set to null when the success data is not an
     * OnboardingProduct.
     */
    private val productLiveData: MutableLiveData<OnboardingProduct> = MutableLiveData()
    private val productData: LiveData<OnboardingProduct> = productLiveData

    private fun fetchProduct(productUid: String) {
        // Without a bearer token the method returns at once: no loading state, no request and no
        // error shown.
        val accessToken = SBSFoundation.getInstance().bearerToken?.accessToken ?: return
        val productUseCaseRequestValue =
            GetProductUseCaseRequestValue(productUid, language)
        setLoading(true)
        // The request runs in viewModelScope. Loading is cleared before the branch, so both
        // success and error end it.
        viewModelScope.launch {
            val result = getProductUseCaseCase.getProduct(accessToken, productUseCaseRequestValue)
            setLoading(false)
            when (result) {
                is Result.Success -> {
                    // The safe cast writes null for any other data type; observers receive that
                    // null and getSelectedProduct returns it.
                    productLiveData.value = result.data as? OnboardingProduct
                }

                is Result.Error -> {
                    val exception = result.exception
                    val errorResponse = result.errorResponse
                    // Errors go to the base class's showError, and productLiveData keeps its
                    // previous value.
                    showError(
                        exception = exception,
                        errorResponse = errorResponse
                    )
                }
            }
        }
    }

    override fun applyStageConfig(stageConfig: OnboardingStageConfig?) {
        stageConfig?.config?.let { stageConfig ->
            val stageConfigJSONObject = JSONObject(stageConfig.toString())
            if (stageConfigJSONObject.has("product_order")) {
                val jsonObject = stageConfigJSONObject.getJSONObject("product_order")
                // Only the first entry of the product order is fetched
                for (key in jsonObject.keys()) {
                    val productUid = jsonObject.getString(key)
                    fetchProduct(productUid)
                    // Stops after the first key. For {"a":"p1","b":"p2"} only one fetch starts,
                    // and an empty object starts none.
                    break
                }
            }
        }
    }

    /**
     * Reads and writes flowName, so a stage name set here is returned by later reads.
     */
    override var currentStageName: String
        get() = flowName
        set(value) {
            flowName = value
        }


    /**
     * Returns null when the selected product requires the terms and conditions
     * and `terms_and_conditions_acceptance` is not set to true.
     * Otherwise the product id and, when known, the account id for the card are added.
     */
    @Throws(JSONException::class)
    override fun transformAttributes(attributes: JSONObject?): JSONObject? {
        // Null attributes give a null safe-call result, which is not true, so null is returned. If
        // the key is missing, getBoolean throws JSONException, as declared. If it is false, the
        // method returns null.
        if (getSelectedProduct()?.termsAndConditionRequired == true
            && attributes?.getBoolean("terms_and_conditions_acceptance") != true
        ) {
            return null
        }

        // With no selected product the uid is null, and JSONObject.put with a null value removes
        // "product_id" instead of storing it.
        attributes?.put("product_id", getSelectedProduct()?.uid)

        // Read at transform time, so the value current at submission is used, and the key is only
        // added when it is non-null.
        val cbsIdentifier = Onboarding.cbsIdentifier
        if (cbsIdentifier != null) {
            attributes?.put("account_id_for_card", cbsIdentifier)
        }

        // Returns the same object it was given, after mutating it, or null when attributes was
        // null.
        return attributes
    }

    override fun start(
        dataProvider: OnboardingDataProvider,
        stageName: String,
        index: Int
    ) {
        // The provider is stored before the coroutine starts setting up the screen.
        setDataProvider(dataProvider)

        viewModelScope.launch {
            setLoading(true)
            // Awaiting the setup ensures screenViewDTO is populated before it is emitted, and the
            // loading state covers the whole setup.
            setUpScreenViewDTOAsync(
                stageName = stageName, stageActionCode = index
            ).await()
            setLoading(false)
            // apply mutates the DTO in place and then emits it. A null screenViewDTO is emitted as
            // null.
            emitScreenView(screenViewDTO?.apply {
                // An empty string matches no SBSProductType, so the card check below is skipped.
                val productType = getSelectedProduct()?.type ?: ""
                val type = SBSProductType.findByValue(productType)
                if (type == SBSProductType.CARDS) {
                    val productImage = getSelectedProduct()?.productImage
                    if (productImage.isNullOrBlank()) {
                        // For example, type "cards" with a blank productImage removes every
                        // content with identifier "card_image", while "accounts" products keep all
                        // contents.
                        contents = contents.filter {
                            it.identifier != "card_image"
                        }
                    }
                }
            })
        }
    }

    /**
     * Exposes the product as read-only LiveData for observers.
     */
    fun getProductData(): LiveData<OnboardingProduct> {
        return this.productData
    }

    /**
     * A direct read rather than an observation: null before the first successful fetch.
     */
    fun getSelectedProduct(): OnboardingProduct? {
        return productLiveData.value
    }

    /**
     * The var already generates a JVM setter named setLanguage(String), so this function needs
     * another JVM name to avoid the clash. Java callers see it as applyLanguage.
     */
    @JvmName("applyLanguage")
    fun setLanguage(language: String) {
        this.language = language
    }
}
