/*
 * Hosts the employment-information stage of onboarding. It builds its view model from use cases
 * taken from the service locator. It creates an EmploymentInfoDataProvider, seeded from the
 * optional customer_data intent extra, and hands both to the base activity's binding and to the
 * view model's start. Navigation and the next-screen or continue actions aimed at the current
 * stage are routed through the option the user selected in the provider. Navigation goes to a
 * stage name suffixed with that option's title, and the actions go to the current fragment
 * together with that option. Analytics for the stage's own process-qualified screen name are
 * dropped.
 */
package com.lornedor.onboarding.ui.employmentinfo

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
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
import com.lornedor.onboarding.lowcode.EmploymentInfoDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import org.json.JSONObject

class SBSOnboardingEmploymentInfoActivity : SBSOnboardingMultiScreenBaseActivity() {

   override val layoutResId: Int
      get() = R.layout.onboarding_activity_employment_info

   /**
    * The factory lambda collects fourteen use cases, each from a newly constructed
    * SBSOnboardingServiceLocator on the application context, and passes them positionally to
    * SBSOnboardingEmploymentViewModelFactory. Because viewModels is lazy, this runs on the first
    * access of viewModel.
    */
   private val viewModel: SBSOnboardingEmploymentViewModel by viewModels {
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

      SBSOnboardingEmploymentViewModelFactory(getAccessTokenUseCase, getUserInfoUseCase, getActiveWorkflowsUseCase, getWorkflowDetailsUseCase, getOnboardingScreenViewDTOUseCase, createCustomerUseCase, checkEligibilityCriteriaUseCase, getOnboardingStageFormUseCase, fetchCustomFieldsUseCase, getStageConfigUseCase, getCustomerUseCase, getCustomerStageDataUseCase, submitStageDataUseCase, cancelStageUseCase)
   }

   /**
    * Only names other than processType, an underscore and the current stage name reach the base
    * tracker. With the default stage, Onboarding.processType + "_employment_info" is dropped
    * silently.
    */
   override fun trackEvent(screenName: String) {
      if (screenName != Onboarding.processType + "_" + viewModel.currentStageName) {
         super.trackEvent(screenName)
         return
      }
   }

   /**
    * Navigation to the current stage is redirected to a sub-stage named after the selected option;
    * if its title were salaried, the target would become employment_info_salaried. When the
    * provider is not an EmploymentInfoDataProvider or nothing is selected, the call does nothing.
    * Any other stage name goes straight to the base.
    */
   override fun navigateToStage(stageName: String) {
      if (stageName == viewModel.currentStageName) {
         val dp = this.dataProvider
         if (dp is EmploymentInfoDataProvider) {
            val selectedOption = dp.selectedOption
            if (selectedOption != null) {
               val act = viewModel.currentStageName + "_" + selectedOption.getTitle()
               super.navigateToStage(act)
            }
         }
      } else super.navigateToStage(stageName)
   }

   /**
    * Replaces dataProvider with an EmploymentInfoDataProvider whose callback turns each action
    * into a string and feeds it to onActionSelected below. If the customer_data extra exists, it
    * is parsed as JSON and applied to the provider. Malformed JSON makes the JSONObject
    * constructor throw JSONException, which fails onCreate.
    */
   fun initDataProvider(stageName: String) {
      dataProvider = EmploymentInfoDataProvider(this, stageName, MutableLiveData(), { it -> onActionSelected(it.toString()) })

      val employmentInfoJson: String? = intent.getStringExtra("customer_data")
      employmentInfoJson?.let {
         val employmentInfo = JSONObject(it)
         this.dataProvider.applyCustomerData(employmentInfo)
      }
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      header = findViewById<SBSHeader>(R.id.r)

      // The provider must exist before bind and start, since start hands it to the view model.
      // This view model's start ignores the stage name and the raw resource id and only stores the
      // provider.
      initDataProvider(viewModel.currentStageName)
      bind(viewModel)
      viewModel.start(dataProvider, viewModel.currentStageName, R.raw.onboarding_employment_type)
   }

   /**
    * Only next-screen and continue are handled here. They go to the current fragment along with
    * the selected option, and are dropped when there is no EmploymentInfoDataProvider, no
    * selection or no fragment. Every other identifier goes to the base activity.
    */
   override fun onActionSelected(identifier: String) {
      if (identifier != "next-screen" && identifier != "continue") {
         super.onActionSelected(identifier)
         return
      }
      val df = getDataProviderOrNull()
      if (df != null) {
         val dp = df
         if (dp is EmploymentInfoDataProvider) {
            val selectedOption = dp.selectedOption
            if (selectedOption != null) {
               // Reading fragment into a local lets the null check smart-cast it for the call
               // below.
               val fragment = fragment
               if (fragment != null) {
                  fragment.onAction(identifier, selectedOption)
               }
            }
         }
      }
   }
}
