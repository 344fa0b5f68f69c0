/*
 * Shows a low-code screen for renaming a loan. onCreate subscribes to the view model and asks it
 * to load the screen content. Rendering then builds header, content and bottom views through a
 * factory that shares one data provider, and seeds the provider's "loan_name" field from the
 * "loan_data" intent bundle. String actions from the rendered views reach action through the
 * provider. The update action sends the collected name and the bundle's "loan_id" to the view
 * model, and any other action name is routed to an activity intent. When the rename loads, the
 * screen returns RESULT_OK with "loan_name_updated" set to true and finishes.
 */
package com.lornedor.banking.application.banking.loans.view.manage

import android.content.Intent
import android.os.Bundle
import androidx.core.view.updatePaddingRelative
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.loans.viewmodel.manage.ChangeLoanNameViewModel
import com.lornedor.banking.core.banking.loans.controller.ChangeLoanNameDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import org.json.JSONObject
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.Resource
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangeLoanNameActivity :
    MainActivity() {

    private val viewModel: ChangeLoanNameViewModel by viewModel()
    /**
     * One lazily created provider backs every factory built in renderScreen and the form values
     * read in action. Its callback forwards only String payloads to action and drops any other
     * payload.
     */
    private val dataProvider: ChangeLoanNameDataProvider by lazy {
        ChangeLoanNameDataProvider(
            { (it as? String)?.let(::action) },
            null
        )
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
        viewModel.loadScreenContent()
    }

    private fun observeViewModel() {
        // Observe screen content
        viewModel.screenContentLiveData.observe(this) { dto ->
            renderScreen(dto!!)
        }
        
        // Observe loan name change
        (viewModel.loanNameChangeLiveData as MutableLiveData<Resource<Any?>>).observeWithCallbacks(
            this,
            onLoaded = {
                setResult(android.app.Activity.RESULT_OK, Intent().putExtra("loan_name_updated", true))
                finish()
            },
            onLoading = {
                setLoadingVisible(true)
            },
            onFinishLoading = {
                setLoadingVisible(false)
            },
            onGenericError = createErrorHandler(),
            onOfflineError = createErrorHandler()
        )
    }

    /**
     * Each call builds a separate handler. A throwable that is not an SBSFoundationException,
     * including null, is passed over without calling handleError.
     */
    private fun createErrorHandler(): (Throwable?) -> Unit = { throwable ->
        (throwable as? SBSFoundationException)?.let { exception ->
            handleError(exception, LowCodeController.PACKAGE.BANKING)
        }
    }

    private fun renderScreen(screenDTO: SBSScreenViewDTO) {
        // Create view model factory with our data provider
        val factory = BankingViewModelFactory(this, dataProvider)
        
        // Render header if available
        header?.let { header ->
            HeaderModel(
                packageName = LowCodeController.PACKAGE.BANKING,
                sbsHeader = header,
                context = this,
                dto = screenDTO.header
            ).render()
            
            // Setup header after rendering elements
            setupHeader()
        }

        val contentViewSpacing = createSpace(this)
        // Clear existing content
        blurContainer?.removeAllViews()
        
        // Add contents
        addToContent(contentViewSpacing)  // Add space at the top
        // Views are created from the DTO contents in order and appended after the top spacing, so
        // their order on screen follows the list.
        factory.createViews(screenDTO.contents).forEach {
            addToContent(it)
        }

        // The bottom layout is cleared and rebuilt only when bottomElements is non-null; otherwise
        // its existing views stay as they are.
        screenDTO.bottomElements?.let {
            bottomLayout?.removeAllViews()
            bottomLayout?.updatePaddingRelative(start = 0, end = 0)
            factory.createViews(it).forEach {
                addBottomView(it)
            }
        }

        // Set loan name in data provider
        val currentLoanName = intent.getBundleExtra("loan_data")?.getString("loan_name") ?: ""
        // The field is seeded after the factories have created their views. A missing bundle or
        // name seeds an empty string.
        dataProvider.setFieldValue("loan_name", currentLoanName)
        
        setLoadingVisible(false)
    }

    fun action(actionName: String) {
        if (actionName == RoutingActionIntent.ACTION.UPDATE_LOAN_NAME.actionName) {
            val values: JSONObject? =
                dataProvider.collectFormValues()

            // A null from collectFormValues means no request is sent. optString returns an empty
            // string for a missing key, so the rename can still be sent with an empty name.
            values?.let {
                values.optString("loan_name").let { loanName ->
                    // Get loan ID from intent
                    intent.getBundleExtra("loan_data")?.getString("loan_id")?.let { loanId ->
                        viewModel.changeLoanName(
                            this,
                            baseViewModel.getSessionContext(),
                            loanId,
                            loanName
                        )
                    }
                }
            }
        } else {
            // If no intent is found for the action name, the action does nothing.
            RoutingActionIntent.getIntent(
                this,
                actionName
            )?.let {
                startActivity(it)
            }
        }
    }
}
