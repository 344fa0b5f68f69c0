/*
 * Runs the account-selection stage of onboarding. It builds a view model from use cases obtained
 * through the service locator and wires a data provider that renders the stage and records which
 * account the user taps. It then reacts when the view model publishes accounts or a confirmed
 * choice. onCreate creates the provider before binding and starting, because start receives that
 * provider. A tap stores the account on the view model, and the "select_account" action either
 * submits it or shows a prompt through the errorMessages LiveData shared with the provider. When
 * the confirmed account arrives, the global ids are set and the onboarding flow is launched.
 */
package com.lornedor.onboarding.ui.accoutselection

import android.os.Bundle
import android.view.View
import android.widget.Space
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.common.EventObserver
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.AccountProductListData
import com.lornedor.onboarding.lowcode.AccountSelectionDataProvider
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class SBSOnboardingAccountSelectionActivity : SBSOnboardingBaseActivity() {

    /**
     * The factory lambda runs on the first access to viewModel, which happens in onCreate. Each
     * line builds a new SBSOnboardingServiceLocator from the application context to fetch one use
     * case.
     */
    private val viewModel by viewModels<SBSOnboardingAccountSelectionViewModel> {

        val getAccessTokenUseCase = SBSOnboardingServiceLocator(applicationContext).getAccessToken()
        val getUserInfoUseCase = SBSOnboardingServiceLocator(applicationContext).getUserInfo()
        val getActiveWorkflowsUseCase = SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows()
        val getWorkflowDetailsUseCase = SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails()
        val getOnboardingScreenViewDTOUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO()
        val createCustomerUseCase = SBSOnboardingServiceLocator(applicationContext).createCustomer()
        val checkEligibilityCriteriaUseCase = SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria()

        val postAccountSelectionEligibilityCriteriaUseCase =
            SBSOnboardingServiceLocator(applicationContext).postAccountSelectionEligibilityCriteria()

        val getOnboardingStageFormUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm()
        val fetchCustomFields = SBSOnboardingServiceLocator(applicationContext).fetchCustomFields()
        val getStageConfig = SBSOnboardingServiceLocator(applicationContext).getStageConfig()
        val getCustomer = SBSOnboardingServiceLocator(applicationContext).getCustomer()
        val getCustomerStageData = SBSOnboardingServiceLocator(applicationContext).getCustomerStageData()
        val submitStageData = SBSOnboardingServiceLocator(applicationContext).submitStageData()
        val cancelStage = SBSOnboardingServiceLocator(applicationContext).cancelStage()
        val getSubscriptionStats = SBSOnboardingServiceLocator(applicationContext).getSubscriptionStats()

        // The sixteen use cases are passed by position, so their order must match the factory's
        // constructor parameters.
        SBSOnboardingAccountSelectionViewModelFactory(
            getAccessTokenUseCase,
            getUserInfoUseCase,
            getActiveWorkflowsUseCase,
            getWorkflowDetailsUseCase,
            getOnboardingScreenViewDTOUseCase,
            createCustomerUseCase,
            checkEligibilityCriteriaUseCase,
            postAccountSelectionEligibilityCriteriaUseCase,
            getOnboardingStageFormUseCase,
            fetchCustomFields,
            getStageConfig,
            getCustomer,
            getCustomerStageData,
            submitStageData,
            cancelStage,
            getSubscriptionStats
        )
    }

    /**
     * Shared with the data provider: an empty string clears the shown message, and localized text
     * shows a prompt.
     */
    private val errorMessages = MutableLiveData<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        // The raw resource passed here belongs to this stage, and the provider must already be set
        // up.
        viewModel.start(dataProvider, viewModel.currentStageName, R.raw.onboarding_account_selection)
    }

    fun setupDataProvider(stageName: String) {
        dataProvider = AccountSelectionDataProvider(
            this, stageName, { onActionSelected(it.toString()) }, errorMessages
        ) {
            // handle account item click
            if (it is AccountProductListData) {
                // Clearing the message first removes any earlier "please make a selection" prompt
                // once an account is picked. Clicks on other item types are ignored.
                errorMessages.value = ""
                viewModel.selectedAccount = it.account
            }
        }

        // The extra is optional. When present it is parsed as JSON, so malformed text throws here
        // during onCreate.
        val customerData = intent.getStringExtra("customer_data")
        customerData?.let {
            dataProvider.applyCustomerData(JSONObject(it))
        }
    }

    override fun onActionSelected(identifier: String) {
        when (identifier) {
            "select_account" -> {
                val account = viewModel.selectedAccount
                // This stays null until the user taps a product item, so pressing the button first
                // shows the prompt instead of submitting.
                if (account != null) {
                    // The click is tracked before the selection is submitted.
                    viewModel.trackSelectAccountClick(Onboarding.workFlowId)
                    viewModel.selectAccount(account)
                } else {
                    errorMessages.value =
                        OnboardingTranslationHelper
                            .getLocalizedText("please_make_a_selection")
                }
            }

            else -> super.onActionSelected(identifier)
        }
    }

    /**
     * Space and SBSTextView views get no spacing added. Every other view falls back to the base
     * behaviour.
     */
    override fun addSpace(view: View) {
        when (view) {
            is Space -> {}
            is SBSTextView -> {}
            else -> super.addSpace(view)
        }
    }

    /**
     * super is not called, so back does not close the screen. The view model reports a generic
     * error instead.
     */
    override fun onBackPressed() {
        viewModel.emitGenericError()

    }

    override fun bindViewModel(toViewModel: SBSOnboardingBaseViewModel) {
        super.bindViewModel(toViewModel)
        if (toViewModel is SBSOnboardingAccountSelectionViewModel) {
            // Each accounts event replaces the provider's account list and then calls retry. The
            // cast relies on setupDataProvider having run first.
            toViewModel.accounts.observe(this, EventObserver {
                (dataProvider as AccountSelectionDataProvider).setAccountProductInstances(it)
                toViewModel.retry()
            })
            toViewModel.selectedAccountEvents.observe(this, EventObserver {
                // The global account id and core identifier are set before onStageCompleted, so
                // the flow sees the chosen account.
                Onboarding.accountId = it.id
                Onboarding.cbsIdentifier = it.attributes.cbsIdentifier
                // The coroutine is tied to the activity's lifecycle, so it is cancelled if the
                // activity is destroyed.
                lifecycleScope.launch {
                    startOnboardingFlow()
                }
            })

        }

    }
}
