/*
 * Runs the order-card onboarding stage. It builds its view model from use cases supplied by the
 * service locator, installs an OrderNewCardDataProvider for the current stage, and starts the view
 * model with that provider and a raw resource. Card categories from the view model's navigation
 * elements are pushed into the provider, which is then reloaded. Selecting a card that has linked
 * products opens the card-details screen with those products as JSON and closes this one. onCreate
 * must install the provider before binding and starting, because both read it through
 * getDataProvider.
 */
package com.lornedor.onboarding.ui.ordercard

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.google.gson.Gson
import com.lornedor.onboarding.R
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetAllProductCategoriesUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.lowcode.OrderNewCardDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import com.lornedor.onboarding.ui.ordercard.carddetails.SBSOnboardingCardDetailsActivity
import org.json.JSONObject

class SBSOnboardingOrderCardActivity : SBSOnboardingBaseActivity() {

    /**
     * The factory lambda runs lazily on first access to viewModel, which happens in onCreate. Each
     * use case comes from a freshly constructed SBSOnboardingServiceLocator, and all fifteen are
     * passed to the factory in this order.
     */
    private val viewModel: SBSOnboardingOrderCardViewModel by viewModels {

        val getAccessTokenUseCase: GetAccessTokenUseCase = SBSOnboardingServiceLocator(applicationContext).getAccessToken()
        val getUserInfoUseCase: GetUserInfoUseCase = SBSOnboardingServiceLocator(applicationContext).getUserInfo()
        val getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase = SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows()
        val getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase = SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails()
        val getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO()
        val createCustomerUseCase: CreateCustomerUseCase = SBSOnboardingServiceLocator(applicationContext).createCustomer()
        val checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase = SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria()
        val getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm()
        val fetchCustomFieldsUseCase: FetchCustomFieldsUseCase = SBSOnboardingServiceLocator(applicationContext).fetchCustomFields()
        val getStageConfigUseCase: GetStageConfigUseCase = SBSOnboardingServiceLocator(applicationContext).getStageConfig()
        val getCustomerUseCase: GetCustomerUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomer()
        val getCustomerStageDataUseCase: GetCustomerStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomerStageData()
        val submitStageDataUseCase: SubmitStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).submitStageData()
        val cancelStageUseCase: CancelStageUseCase = SBSOnboardingServiceLocator(applicationContext).cancelStage()
        val getAllProductCategoriesUseCase: GetAllProductCategoriesUseCase = SBSOnboardingServiceLocator(applicationContext).getAllProductCategories()
        SBSOnboardingOrderCardViewModelFactory(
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
            getAllProductCategoriesUseCase
        )
    }

    /**
     * The provider forwards item selections to the view model's onItemSelected and gets null and
     * an empty lambda for its last two arguments. If the launching intent carries a
     * "customer_data" string, it is parsed as JSON and applied to the provider. A malformed string
     * makes JSONObject throw JSONException.
     */
    fun setUpDataProvider(stageName: String) {
        this.updateDataProvider(
            OrderNewCardDataProvider(
                this,
                stageName,
                { viewModel.onItemSelected(it) },
                null,
                {}
            )
        )
        val cData = intent.getStringExtra("customer_data")
        if (cData != null) {
            getDataProvider().applyCustomerData(JSONObject(cData))
        }
    }

    /**
     * super is not called, so back does not simply pop this screen. It raises the
     * "finish_onboarding" action instead.
     */
    override fun onBackPressed() {
        action("finish_onboarding")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider has to exist before bindViewModel and start, since both fetch it through
        // getDataProvider.
        setUpDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        viewModel.start(getDataProvider(), viewModel.currentStageName, R.raw.onboarding_order_card)

    }

    // The loader is shown only on the first resume.
    private var firstResumeDone = false
    /**
     * firstResumeDone lives on this instance, so a recreated activity starts at false and shows
     * the loader again on its first resume.
     */
    override fun onResume() {
        super.onResume()
        if (!firstResumeDone) {
            setLoadingVisible(true)
            firstResumeDone = true
        }
    }


    override fun bindViewModel(v: SBSOnboardingBaseViewModel) {
        super.bindViewModel(v)
        // The casts assume setUpDataProvider installed an OrderNewCardDataProvider. Categories are
        // set first so the reload renders the new list.
        viewModel.navigationElements.observe(this) { carouselItem ->
            (getDataProvider() as OrderNewCardDataProvider).setCardCategories(carouselItem)
            (getDataProvider() as OrderNewCardDataProvider).reload()

        }

        // A null selection, or an item whose listOfLinkedProduct is null, does nothing.
        viewModel.cardSelection.observe(this) {
            it?.let { item ->
                val gson = Gson()
                item.listOfLinkedProduct?.let {
                    val jsonString = gson.toJson(it)
                    val intent = Intent(this, SBSOnboardingCardDetailsActivity::class.java)
                    intent.putExtra("carousal_list_key",jsonString)
                    // An empty JSON object is sent, so no customer fields carry over to the
                    // details screen.
                    intent.putExtra("customer_data", "{}")
                    // The extra is the inverse of closeCategoryScreen. For example,
                    // closeCategoryScreen true sends false.
                    intent.putExtra("product_group_closed", !item.closeCategoryScreen)
                    // If this screen was started for a result, FORWARD_RESULT makes the details
                    // screen return that result to the original caller. finish() then removes this
                    // screen from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    startActivity(intent)
                    finish()

                }

            }
        }
    }
}
