/*
 * Shows the confirmation step for adding a payee, building its screen from a low-code layout and
 * the payee attributes passed in the launching intent. Pressing the confirm button stores the
 * chosen routing action and starts confirmPayee through the confirmable-action flow. Completion
 * can arrive through onConfirmableSuccess or as a "completed" confirmation message, and both paths
 * open the done screen via navigateToDone. Extras must be read before loadContent, because
 * renderScreen depends on payeeAttributes and stageId. Going back returns result 5 with the payee
 * id, and result 100 from the done screen is passed on.
 */
package com.lornedor.banking.application.banking.payees.view.addpayee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.payees.viewmodel.AddPayeeListener
import com.lornedor.banking.application.banking.payees.viewmodel.PayeeViewModel
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.designelements.detailslist.ApiResponseDataProviderFactory
import com.lornedor.banking.core.banking.payees.controller.AddPayeeConfirmationButtonDataProvider
import com.lornedor.banking.core.banking.payees.controller.AddPayeeConfirmationScreenDataProvider
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.State
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList

class AddPayeeConfirmationActivity : ConfirmableActionActivity<PayeeViewModel>(), AddPayeeListener {
    private val viewModel: PayeeViewModel by viewModel()
    /**
     * Null when the extra is missing or is not an ArrayList; renderScreen then uses an empty list.
     */
    private var payeeAttributes: ArrayList<Attributes>? = null
    private var payeeId: String = ""
    private var stageId: String = ""
    /**
     * Routing action from the confirm button; navigateToDone resolves the next screen from it and
     * it stays empty until a button is pressed.
     */
    private var action: String = ""
    private var accountFrom : Account ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let {
            viewModel.paymentTypeId = it.getString("key_payment_type_id", "")
            viewModel.paymentTypeCurrency = it.getString("key_payment_type_currency", "")
            // The safe cast gives null instead of throwing when the extra has another type.
            payeeAttributes = it.getSerializable("key_payee_attributes") as? ArrayList<Attributes>
            payeeId = it.getString("key_payee_id") ?: ""
            stageId = it.getString("key_stage_id") ?: ""
            // A null extra is accepted, but a value of another type throws ClassCastException.
            accountFrom =  it.getSerializable("key_account_from") as Account?
        }
        // Runs after the extras are read, so the render sees the payee data.
        loadContent()
        observeConfirmableState()
        registerBackCallback()
    }

    private fun observeConfirmableState() {
        // Paired with unregisterPushReceiver in onDestroy.
        registerPushReceiver()
        confirmableViewModel.confirmationMessage.observe(this, Observer {
            when (it) {
                // Messages are compared with lowercased enum names, for example COMPLETED becomes
                // "completed"; any other value is only logged.
                State.COMPLETED.name.lowercase() -> navigateToDone()
                State.FAILED.name.lowercase() -> showError(SBSErrorActivity.SBSErrorModel())
                else -> SBSLogger.debug(
                    this::class.java.simpleName,
                    "Confirmable state is: $it"
                )
            }
        })
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val intent = Intent()
                intent.putExtra("key_created_payee_id", payeeId)
                // Result code 5 hands the created payee id back to the caller
                setResult(5, intent)
                finish()
            }
        })
    }

    override fun getViewModelClass(): Class<PayeeViewModel> = PayeeViewModel::class.java

    override fun createConfirmableManager(): ConfirmableActionManager {
        return ConfirmableActionManager(viewModel = confirmableViewModel, view = this)
    }

    private fun loadContent() {
        setLoadingVisible(true)
        // The async result is awaited at once, so loading and rendering run one after the other;
        // viewModelScope runs on the main dispatcher, so renderScreen can touch views.
        viewModel.viewModelScope.launch {
            val screenAsync = async {
                BankingLowcodeHelper.loadScreen(
                    R.raw.payee_confirmation,
                    "payee_confirmation",
                    this@AddPayeeConfirmationActivity
                )
            }
            renderScreen(screenAsync.await())
        }
    }

    private fun renderScreen(dto: SBSScreenViewDTO?) {
        // The provider is chosen by stageId and may be null; in that case nothing is drawn, but
        // the loader is still hidden below.
        val dataProvider = ApiResponseDataProviderFactory(
            dataList = payeeAttributes ?: arrayListOf(),
            currency = viewModel.paymentTypeCurrency
        ).createDataProvider(stageId)
        if (dataProvider != null) {
            val screenDataProvider = AddPayeeConfirmationScreenDataProvider(
                dataProvider, payeeAttributes?.firstOrNull { it.type == "title" }?.name
            )
            val screenFactory = BankingViewModelFactory(this, screenDataProvider = screenDataProvider)
            val buttonFactory = BankingViewModelFactory(
                this, AddPayeeConfirmationButtonDataProvider(::handleAction)
            )

            // The header is styled and given navigation only when both the header view and the
            // layout's header style exist.
            header?.let { header ->
                setAppBarColorAccToHeader()
                dto?.header?.let { headerStyle ->
                    HeaderModel(
                        LowCodeController.PACKAGE.BANKING,
                        header,
                        header.context,
                        headerStyle
                    ).render()
                    setupHeaderNavigation()
                }
            }

            dto?.contents?.let {
                // Clearing first keeps a repeated render from duplicating views; each content view
                // is followed by a spacer.
                blurContainer?.removeAllViews()
                screenFactory.createViews(it).forEach { view ->
                    addScreenView(
                        view
                    )
                    val space = createSpace()
                    addScreenView(space)
                }
            }
            dto?.bottomElements?.let {
                // Bottom elements use the button factory, so their actions reach handleAction.
                bottomLayout?.removeAllViews()
                buttonFactory.createViews(it).forEach { view ->
                    addBottomView(view)
                }
            }
        }
        // Runs on every path, including when no data provider was created.
        setLoadingVisible(false)
    }

    private fun handleAction(action: String) {
        this.action = action
        confirmableViewModel.let { viewModel ->
            viewModel.trackConfirmDetails()
            // Setting the listener routes the add-payee outcome back to onAddPayeeResult.
            viewModel.listener = this
            viewModel.confirmPayee(payeeId, this, confirmableManager)
        }
    }

    override fun onAddPayeeResult(status: Resource.STATUS, exception: SBSFoundationException?) {
        // Status and exception are forwarded to the shared error handler with the banking package.
        handleError(
            exception = exception,
            packageName = LowCodeController.PACKAGE.BANKING,
            handlerStatus = status
        )
    }

    override fun onConfirmableException(exception: ConfirmableExeption?) {
        // Any confirmable failure is reported as ERROR status.
        handleErrorStatus(Resource.STATUS.ERROR, exception, LowCodeController.PACKAGE.BANKING)
    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        navigateToDone()
    }

    private fun navigateToDone() {
        // Tracking fires even if no intent is found for the action, in which case nothing is
        // launched.
        confirmableViewModel.trackAddPayeeSuccess()
        RoutingActionIntent.getIntent(this, action)?.let {
            val bundle = Bundle()
            // These values are looked up by attribute key in the same attributes list that was
            // shown on this screen.
            bundle.putString("account_holder", viewModel.findAttributeValue(payeeAttributes, "account_holder"))
            bundle.putString("payee_identifier", viewModel.findAttributeValue(payeeAttributes, "payee_identifier"))
            bundle.putString("key_payment_id", viewModel.paymentTypeId)
            bundle.putString("screen_name", "payee_done")
            bundle.putInt("screen_resource_default_id", R.raw.payee_done)
            bundle.putString("key_payee_id", payeeId)
            bundle.putString("email_address",viewModel.findAttributeValue(payeeAttributes, "email_address") )
            bundle.putString("mobile_phone_number",viewModel.findAttributeValue(payeeAttributes, "mobile_phone_number") )
            bundle.putSerializable("key_account_from",accountFrom)
            it.putExtras(bundle)
            // Launched for a result so the done screen can close this one through result code 100.
            resultLauncher.launch(it)
        }
    }

    // Result code 100 from the done screen is passed on and closes this screen as well
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == 100) {
            // Passes result 100 on to this screen's own caller.
            setResult(100)
            finish()
        }
    }

    private fun setupHeaderNavigation() {
        header?.setNavigationIconByString("outline_arrow_back_24")
        // The dispatched back press runs the callback from registerBackCallback, which then sets
        // result 5 with the payee id and finishes.
        header?.setNavigationOnClickListener { _ ->
            setResult(Activity.RESULT_OK)
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Unregistered before super so the receiver is released while the activity is still valid.
        unregisterPushReceiver()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the done screen.
        trackEvent("payee_confirmation")
    }
}
