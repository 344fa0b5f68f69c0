/*
 * Runs the delivery stage of onboarding with a view model built from service-locator use cases and
 * a DeliveryDataProvider whose callbacks pass the screen's actions and address choices back to the
 * activity and view model. onCreate must create the provider before bindViewModel and start,
 * because start receives dataProvider along with the current stage name and a raw resource.
 * Address JSON returned under result code 1006 goes to the view model's showAddress. Moving to
 * another stage is refused until the view model holds a selected address.
 */
package com.lornedor.onboarding.ui.delivery

import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import android.content.Intent
import android.os.Bundle

import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.DeliveryDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity

import org.json.JSONObject

internal class SBSOnboardingDeliveryStageActivity : SBSOnboardingBaseActivity() {

    /**
     * The factory lambda runs only when no view model exists yet for this activity, so a
     * configuration change reuses the existing instance; each use case comes from its own locator
     * built on the application context.
     */
    private val viewModel: SBSOnboardingDeliveryStageViewModel by viewModels {
        val getAccessTokenUseCase = SBSOnboardingServiceLocator(applicationContext).getAccessToken()
        val getUserInfoUseCase = SBSOnboardingServiceLocator(applicationContext).getUserInfo()
        val getActiveWorkflowsUseCase = SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows()
        val getWorkflowDetailsUseCase = SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails()
        val getOnboardingScreenViewDTOUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO()
        val createCustomerUseCase = SBSOnboardingServiceLocator(applicationContext).createCustomer()
        val checkEligibilityCriteriaUseCase = SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria()
        val getOnboardingStageFormUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm()
        val fetchCustomFieldsUseCase = SBSOnboardingServiceLocator(applicationContext).fetchCustomFields()
        val getStageConfigUseCase = SBSOnboardingServiceLocator(applicationContext).getStageConfig()
        val getCustomerUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomer()
        val getCustomerStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomerStageData()
        val submitStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).submitStageData()
        val cancelStageUseCase = SBSOnboardingServiceLocator(applicationContext).cancelStage()

        SBSOnboardingDeliveryStageViewModelFactory(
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
    }

    /** The delivery method the screen's action last reported. */
    private var _deliveryMethod: Any? = null

    fun initDataProvider(stageName: String) {
        // The action callback records any reported value, but only String values reach
        // handleAction; onOptionSelect casts the option to OptionListData, so an option of another
        // type throws ClassCastException.
        updateDataProvider(DeliveryDataProvider(
            this,
            stageName,
            action = { deliveryMethod ->
                _deliveryMethod = deliveryMethod
                (deliveryMethod as? String)?.let { handleAction(it) }
            },
            labelSubtitle = null,
            onOptionSelect = { option ->
                viewModel.onAddressOptionSelected(option as OptionListModel.OptionListData)
            },
            optionLists = null,
            erroViewObserver = MutableLiveData()
        ))

        // Customer data in the launching intent is optional; when present it must be valid JSON,
        // since JSONObject throws JSONException otherwise.
        intent.getStringExtra("customer_data")?.let {
            dataProvider.applyCustomerData(JSONObject(it))
        }
    }

    override fun navigateToStage(stageName: String) {
        // Without a selected address the request is dropped silently rather than deferred.
        if (viewModel.selectedAddress != null) {
            super.navigateToStage(stageName)
        }
    }

    /**
     * Preselects the provider's first option; an empty list or a first entry of another type
     * leaves the selection untouched, and a provider that is not a DeliveryDataProvider fails the
     * cast.
     */
    fun initCandidatePreSelectedOption() {
        ((dataProvider as DeliveryDataProvider).getOptions().firstOrNull() as? OptionListModel.OptionListData)?.let { viewModel.onAddressOptionSelected(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Dispatches on resultCode rather than requestCode, so any returning screen that sets 1006
        // is treated as an address result; a missing extra is ignored, and a cancelled result
        // returns without reaching super.
        when (resultCode) {
            // Address data returned from the address screen
            1006 -> {
                data?.getStringExtra("address_response_key")?.let {
                    viewModel.showAddress(JSONObject(it), true, true)
                }
            }

            // Cancelled: nothing to do
            RESULT_CANCELED -> return
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        viewModel.start(dataProvider, viewModel.currentStageName, R.raw.onboarding_delivery_location)
    }
}
