/*
 * Shows the list of next actions for the current onboarding stage and sends the user on according
 * to the action they tap. In onCreate, the data provider is built first, the view model is bound,
 * and the stage is started from a raw config resource. The view model's next-action list LiveData
 * fills the provider. A tap goes to one of four places, chosen by the item's first tag and
 * workflow id: a subscription screen, the add-account flyout, account selection, or an error
 * screen. Screens opened through resultLauncher reload the action list when they return.
 */
package com.lornedor.onboarding.ui.nextaction

import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels

import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.data.model.SubscriptionType
import com.lornedor.onboarding.lowcode.NextActionDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.accoutselection.SBSOnboardingAccountSelectionActivity
import com.lornedor.onboarding.ui.addaccount.AddAccountFlyout
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel

import org.json.JSONObject

class SBSOnboardingNextActionActivity :
    SBSOnboardingBaseActivity() {

    /**
     * Launcher for the subscription screens; the current stage is reloaded when they return.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result code and data are ignored, so every return, even a cancelled one, fetches
            // the next-action configuration again.
            reloadStage()
        }

    /**
     * The factory runs only when the view model is first created. Each argument builds a new
     * service locator from the application context.
     */
    private val viewModel: SBSOnboardingNextActionViewModel by viewModels {
        SBSOnboardingNextActionViewModelFactory(
            SBSOnboardingServiceLocator(applicationContext).getAccessToken(),
            SBSOnboardingServiceLocator(applicationContext).getUserInfo(),
            SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows(),
            SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails(),
            SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO(),
            SBSOnboardingServiceLocator(applicationContext).createCustomer(),
            SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria(),
            SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm(),
            SBSOnboardingServiceLocator(applicationContext).fetchCustomFields(),
            SBSOnboardingServiceLocator(applicationContext).getStageConfig(),
            SBSOnboardingServiceLocator(applicationContext).getCustomer(),
            SBSOnboardingServiceLocator(applicationContext).getCustomerStageData(),
            SBSOnboardingServiceLocator(applicationContext).submitStageData(),
            SBSOnboardingServiceLocator(applicationContext).cancelStage(),
            SBSOnboardingServiceLocator(applicationContext).getNextActionConfiguration()
        )
    }


    private fun onNextActionClicked(navigationElement: SBSNavigationElementDTO) {

        // A null or blank configured token is replaced with the literal "banking" before it is
        // passed to createSubscriptionIntent.
        val accessToken = ApplicationConfiguration.instance.accessToken
            ?.takeIf { it.isNotBlank() }
            ?: "banking"

        // The first tag of the matching item picks the branch. Any type other than ACCOUNT or CARD
        // ends in the error dialog.
        val optionalItem = viewModel.findNextActionItem(navigationElement.actionType)
        val itemName = optionalItem?.tagList?.firstOrNull()
        val itemType = SubscriptionType.findByValue(itemName)

        when (itemType) {
            SubscriptionType.ACCOUNT -> {
                // If the item names a workflow, that workflow is opened directly. Otherwise the
                // flyout lets the user pick what to add.
                if (optionalItem?.workflowId?.isNotBlank() == true) {
                    val intent = Onboarding.createSubscriptionIntent(
                        this,
                        accessToken,
                        optionalItem?.workflowId,
                        null,
                        null,
                        false,
                        SubscriptionType.ACCOUNT.value
                    )
                    resultLauncher.launch(intent)
                    return
                }

                // The flyout receives resultLauncher, so screens it opens also reload the stage
                // when they return.
                AddAccountFlyout.Builder(this)
                    .setLoader(::showProgressBar)
                    .setItemSelectionCallback(true, null)
                    .setLauncher(resultLauncher)
                    .setPackageName(LowCodeController.PACKAGE.ONBOARDING)
                    .build()
                    .showAddAccountFlyout(viewModel)
            }

            SubscriptionType.CARD -> {

                if (optionalItem?.workflowId?.isNotBlank() == true) {
                    // reset is called before the three fields are set, so it cannot clear the
                    // values assigned next.
                    Onboarding.reset()

                    Onboarding.showAccountList = true
                    Onboarding.workflowId = optionalItem?.workflowId
                    Onboarding.filterTag = SubscriptionType.CARD.value
                    val intent = Intent(this, SBSOnboardingAccountSelectionActivity::class.java)
                    intent.putExtra("customer_data", "{}")
                    // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the
                    // selection screen. This activity then finishes, so it leaves the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    startActivity(intent)
                    finish()
                    return
                }

                // Without a workflow id, the CARD subscription intent is built with no workflow
                // and the flag set to true. Its return reloads the stage like the other launches.
                val intent = Onboarding.createSubscriptionIntent(
                    this,
                    accessToken,
                    null,
                    null,
                    null,
                    true,
                    SubscriptionType.CARD.value
                )
                resultLauncher.launch(intent)
                return
            }

            else -> {
                // Only string keys are passed here; the packageName decides which localisation set
                // they are read from.
                val model = SBSErrorActivity.SBSErrorModel(
                    packageName = LowCodeController.PACKAGE.ONBOARDING,
                    titleKey = "eligibility_criteria_title_no_available_card_product",
                    descriptionKey = "on_next_action_error",
                    buttonKey = "global_ok_uppercase"

                )
                showError(model)
            }
        }
    }

    /**
     * HeaderModel reads dataProvider, so setDataProvider must already have run. When header is
     * null, nothing is changed.
     */
    override fun createHeader(headerElementDTO: SBSHeaderElementDTO) {
        val header = header
        if (header != null) {
            header.setNavigationIconByString(navIcon = null)
            headerModel =
                HeaderModel(
                    LowCodeController.PACKAGE.ONBOARDING,
                    header,
                    header.context,
                    headerElementDTO,
                    dataProvider
                )
            headerModel.applyToHeader()
            // The menu is cleared after applyToHeader, so any items the model added are removed.
            header.toolbarMenu.clear()
        } else {
            return
        }
    }

    /**
     * The first callback passes on only SBSNavigationElementDTO values and ignores anything else.
     * The last callback reloads the stage.
     */
    override fun setDataProvider(stageName: String) {
        dataProvider = NextActionDataProvider(
            this,
            stageName,
            { (it as? SBSNavigationElementDTO)?.let { element -> onNextActionClicked(element) } },
            null,
            {
                reloadStage()
            }
        )
        intent.getStringExtra("customer_data")?.let {
            // A customer_data extra that is not valid JSON makes the JSONObject constructor throw,
            // which stops setDataProvider.
            dataProvider.applyCustomerData(JSONObject(it))
        }
        intent.getStringExtra("description")?.let {
            val additionalData = JSONObject()
            // If the title extra is missing, putting null removes the key, so only description is
            // sent.
            additionalData.put(
                "title",
                intent.getStringExtra("title")
            )
            additionalData.put("description", it)
            

            (this.dataProvider as NextActionDataProvider).updateAdditionalData(additionalData)
        }
    }

    /**
     * Overridden Method from [SBSOnboardingBaseActivity]
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setDataProvider must run before bindViewModel, because the list observer casts dataProvider
        // to NextActionDataProvider.
        setDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        // The stage name is the same one given to setDataProvider, so the provider and the view
        // model work on one stage.
        viewModel.start(
            dataProvider = dataProvider,
            stageName = viewModel.currentStageName,
            R.raw.next_action_stage_config
        )
    }

    override fun bindViewModel(toViewModel: SBSOnboardingBaseViewModel) {
        super.bindViewModel(toViewModel)
        // Each emission replaces the provider's items with a copy of the list and refreshes it. A
        // reload therefore shows the new list rather than adding to the old one.
        viewModel.getNextActionListLiveData().observe(this) {
            (dataProvider as NextActionDataProvider).setNextActionItems(it.toMutableList<Any>())
            (dataProvider as NextActionDataProvider).refresh()
        }
    }

    /**
     * Loads the next actions again, for example after a subscription screen returns.
     */
    private fun reloadStage() {
        // The resulting list arrives through the observer registered in bindViewModel.
        viewModel.fetchNextActionConfiguration()
    }

    companion object
}
