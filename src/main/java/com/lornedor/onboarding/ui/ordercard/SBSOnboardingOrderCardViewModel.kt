/*
 * Drives the card-category stage of onboarding: start prepares and emits the screen view, then
 * fetchProductCategories looks up the customer's card categories and hands the outcome to
 * handleResponse. A successful result goes to handleProductCategories, which either posts
 * navigation elements for a category list or posts a card selection straight away. The fetched
 * ProductCategoryItem is kept in productResponse so that onItemSelected can later map a tapped
 * element back to its linked products. Loading events are raised when fetching starts and cleared
 * on every exit path, and failures go through handleEligibilityError.
 */
package com.lornedor.onboarding.ui.ordercard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.data.model.ProductCategoryItem
import com.lornedor.onboarding.data.model.LinkedProduct
import com.lornedor.onboarding.data.model.ProductGroup
import com.lornedor.onboarding.domain.entities.EligibilityError
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetAllProductCategoriesUseCase
import com.lornedor.onboarding.domain.usecases.GetAllProductCategoriesUseCaseRequestValue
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
import kotlinx.coroutines.launch

class SBSOnboardingOrderCardViewModel(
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
    private val getAllProductCategoriesUseCase: GetAllProductCategoriesUseCase,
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
     * Assigned only in handleProductCategories; onItemSelected reads it, so a selection made
     * before a successful fetch throws UninitializedPropertyAccessException.
     */
    lateinit var productResponse: ProductCategoryItem

    override var currentStageName: String = "card_categories"

    override val initialStage: String = "CardCategories"

    /**
     * Identifier of the synthetic "all other cards" entry; onItemSelected compares
     * selectedItem.identifier with it to route the tap to restOfTheBest instead of a product
     * group.
     */
    private val allOtherCardsKey = "all_other_cards"

    /**
     * Posted on every successful fetch, including as an empty list when the category screen is
     * skipped.
     */
    private val mutableNavigationElements: MutableLiveData<ArrayList<SBSNavigationElementDTO>> = MutableLiveData()
    val navigationElements: LiveData<ArrayList<SBSNavigationElementDTO>> = mutableNavigationElements

    /**
     * closeCategoryScreen is true only when the category list is bypassed (a single group, or only
     * rest-of-the-best products) and false for user taps.
     */
    private val mutableCardSelection: MutableLiveData<CardCategorySelectionItem> = MutableLiveData()
    val cardSelection: LiveData<CardCategorySelectionItem> = mutableCardSelection

    /**
     * Appends one entry that groups the restOfTheBest products; it is called after the product
     * groups, so it always ends up last in the list.
     */
    private fun addBestOfTheRest(listToReturn: ArrayList<SBSNavigationElementDTO>) {
        listToReturn.add(
            SBSNavigationElementDTO(
                "best_of_the_rest",
                "all_other_cards",
                allOtherCardsKey,
                "all_other_cards",
                null,
                "all_other_cards"
            )
        )
    }

    /**
     * Requires both a customer id and Onboarding.filterTag; if either is null, loading is cleared
     * and no request, navigation update or error event follows.
     */
    private fun fetchProductCategories() {
        loadingEvents.value = Event(true)
        val customerId = getCustomerIdFromUserInfo()
        if (customerId != null) {
            val accountId = Onboarding.accountId
            val label = Onboarding.filterTag
            if (label != null) {
                val requestValue =
                    GetAllProductCategoriesUseCaseRequestValue(accountId, label, customerId)
                viewModelScope.launch {
                    // A null token also just clears loading; otherwise handleResponse clears it
                    // once the use case returns.
                    getTokenAsync().await()?.let { token ->
                        val response = getAllProductCategoriesUseCase.getAllProductCategories(
                            token,
                            requestValue,
                        )
                        handleResponse(response)
                    } ?: run { loadingEvents.value = Event(false) }
                }
            } else {
                loadingEvents.value = Event(false)
            }
        } else {
            loadingEvents.value = Event(false)
        }
    }

    /**
     * A null list adds nothing, and null groups inside it are skipped by addNavigationElement.
     */
    private fun addProductGroups(
        productGroups: List<ProductGroup>?,
        navigationElementsList: ArrayList<SBSNavigationElementDTO>,
    ) {
        productGroups?.forEach {
            addNavigationElement(navigationElementsList,it)
        }
    }

    private fun postSingleGroupSelection(productGroup: ProductGroup?) {
        productGroup?.let {
            mutableCardSelection.value = CardCategorySelectionItem(it.linkedProducts, true)
        }
    }

    /**
     * Three cases: no groups posts rest-of-the-best directly (or an error if that is empty too);
     * exactly one group with no rest-of-the-best posts that group's products; otherwise each group
     * becomes an element. For example, 2 groups and 3 rest-of-the-best products give 3 elements,
     * while 1 group plus any rest-of-the-best gives 2.
     */
    private fun handleProductCategories(data: ProductCategoryItem) {
        // Stored before branching so onItemSelected can resolve later taps against this response.
        productResponse = data
        val navigationElementsList: ArrayList<SBSNavigationElementDTO> = ArrayList()
        if (data.data?.productGroups.isNullOrEmpty()) {
            handleRestOfTheBest(data.data?.restOfTheBest)
        } else if (data.data?.productGroups?.size == 1 && data.data?.restOfTheBest.isNullOrEmpty()) {
            postSingleGroupSelection(data.data?.productGroups?.firstOrNull())
        } else {
            addProductGroups(data.data?.productGroups, navigationElementsList)
            if (!data.data?.restOfTheBest.isNullOrEmpty()) {
                addBestOfTheRest(navigationElementsList)
            }
        }
        // Runs in every branch, so the first two cases post an empty list next to the card
        // selection.
        mutableNavigationElements.value = navigationElementsList
    }

    /**
     * Loading is cleared before branching; a Result that is neither Success nor Error changes
     * nothing else.
     */
    private fun handleResponse(response: Result<*>) {
        loadingEvents.value = Event(false)
        if (response is Result.Success<*>) {
            handleProductCategories(response.data as ProductCategoryItem)
        } else if (response is Result.Error) {
            handleEligibilityError(response)
        }
    }

    /**
     * The screen view is awaited and emitted before categories are fetched, so the fetch never
     * starts before the screen view is set up.
     */
    override fun start(dataProvider: OnboardingDataProvider, stageName: String, stageIndex: Int) {
        setDataProvider(dataProvider)
        viewModelScope.launch {
            setUpScreenViewDTOAsync(stageName, stageIndex).await()
            emitScreenView(screenViewDTO)
            fetchProductCategories()
        }
    }

    /**
     * The group code is passed as the third, fourth and sixth arguments, which is what lets
     * onItemSelected find the group again by identifier; a null group adds nothing.
     */
    fun addNavigationElement(
        navigationElementsList: ArrayList<SBSNavigationElementDTO>,
        productGroup: ProductGroup?,
    ) {
        productGroup?.let {
            navigationElementsList.add(
                SBSNavigationElementDTO(
                    it.label,
                    it.description,
                    it.code,
                    it.code,
                    null,
                    it.code,
                    null,
                    null,
                    null,
                    it.imageUrl
                )
            )
        }
    }

    /**
     * The "all other cards" entry maps to restOfTheBest; any other identifier is matched against
     * group codes. If no group matches, a selection with a null product list is still posted.
     */
    fun onItemSelected(selectedItem: SBSNavigationElementDTO) {
        if (selectedItem.identifier == allOtherCardsKey) {
            mutableCardSelection.value =
                CardCategorySelectionItem(productResponse.data?.restOfTheBest, false)
        } else {
            val selectedGroup = productResponse.data?.productGroups?.firstOrNull {
                it.code == selectedItem.identifier
            }
            mutableCardSelection.value =
                CardCategorySelectionItem(selectedGroup?.linkedProducts, false)
        }
    }

    /**
     * Only a non-empty list posts a selection. Null or empty posts an eligibility error with the
     * "sorry_there_are_no_available_cards_to_order" key, so the user is told that no cards are
     * available.
     */
    fun handleRestOfTheBest(restOfTheBest: List<LinkedProduct>?) {
        if (!restOfTheBest.isNullOrEmpty()) {
            mutableCardSelection.value = CardCategorySelectionItem(restOfTheBest, true)
        } else {
            eligibilityErrorEvents.value =
                Event(
                    EligibilityError(
                        "sorry_there_are_no_available_cards_to_order",
                        null
                    )
                )
        }
    }

    /**
     * Payload of cardSelection: the products to show next, and whether the category screen should
     * close because it was skipped.
     */
    data class CardCategorySelectionItem(
        val listOfLinkedProduct: List<LinkedProduct>?,
        val closeCategoryScreen: Boolean = false
    )
}
