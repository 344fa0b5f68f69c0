/*
 * Builds an add-payee form from a low-code screen layout plus payee attributes fetched by
 * PayeeViewModel, then submits it and opens a confirmation screen. onCreate copies the payment
 * type and source account from the intent extras. Each onResume without a pending result calls
 * refreshView, which loads the layout asynchronously while the view model fetches attributes; once
 * attributes arrive, the layout is awaited and initUI renders both. The continue button builds a
 * request and sends it through startAddPayee; the add-payee result opens the confirmation screen
 * via resultLauncher. That screen's result sets resultReceived and may supply createdPayeeId for
 * later submits.
 */
package com.lornedor.banking.application.banking.payees.view.addpayee

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.designElements.form.FormModel
import com.lornedor.banking.application.banking.designElements.form.SBSBankingFormTextInput
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.payees.viewmodel.PayeeViewModel
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.payees.controller.AddPayeeButtonDataProvider
import com.lornedor.banking.core.banking.payees.controller.AddPayeeScreenDataProvider
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesData
import com.lornedor.banking.core.banking.transfer.api.networkentities.AddPayeeRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.AddPayeeRequestData
import com.lornedor.banking.core.banking.transfer.api.networkentities.CustomField
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

open class AddPayeeActivity : ConfirmableActionActivity<PayeeViewModel>(), FormModel.FormModelListener {

    /**
     * Set only through onFormCreated, so every use first checks isInitialized, because the form
     * exists only after initUI has rendered it.
     */
    private lateinit var formModel: FormModel

    private var observersRegistered = false
    /**
     * Makes the attribute observers attach once; they keep the deferred layout from the refresh
     * that attached them.
     */
    private var contentRequested = false
    protected val viewModel: PayeeViewModel by viewModel()
    /**
     * Cleared at the start of every refresh and refilled from each attributes response.
     */
    private val payeeAttributes: ArrayList<Attributes> = ArrayList()
    private var fromFutureTransferPayments: Boolean? = null
    private var accountFrom: Account? = null
    private var paymentsDetails: PaymentsDetailsResponse? = null
    /**
     * Filled when the confirmation screen returns code 5 and passed to every later
     * viewModel.addPayee call; it is null before that.
     */
    protected var createdPayeeId: String? = null
    /**
     * Becomes true after any result from the launched screen, or after an add-payee error; while
     * it is true, onResume neither reloads nor shows loading.
     */
    var resultReceived = false
    /**
     * Registered in a property initializer, because registerForActivityResult must be called
     * before the activity reaches STARTED.
     */
    open val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResult(result)
        }

    override fun getViewModelClass(): Class<PayeeViewModel> {
        return PayeeViewModel::class.java
    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
    }

    override fun onConfirmableException(confirmableResponse: ConfirmableExeption?) {
    }

    /**
     * The manager is bound to this activity's view model and to the activity itself.
     */
    override fun createConfirmableManager(): ConfirmableActionManager {
        return ConfirmableActionManager(viewModel, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.extras?.apply {
            // Missing extras become empty strings; an empty paymentTypeId skips the tracking call
            // in onResume.
            viewModel.paymentTypeId = getString("key_payment_type_id","")
            viewModel.paymentType = getString("key_payment_type","")
            viewModel.paymentTypeCurrency = getString("key_payment_type_currency","")
            // A hard cast: an absent key yields null, but a value of another type throws
            // ClassCastException, unlike the safe cast on the next line.
            accountFrom=getSerializable("key_account_from") as Account?
            fromFutureTransferPayments = getSerializable("key_from_future_transfer_payments") as? Boolean
        }
    }
    override fun onResume() {
        super.onResume()
        if(viewModel.paymentTypeId.isNotEmpty()) {
            trackEvent("add_payee")
        }
        // On the first resume the flag is false, so the view reloads and loading shows; returning
        // from confirmation with a result skips the reload and hides loading.
        if (!resultReceived) {
            refreshView()
        }
        setLoadingVisible(!resultReceived)
    }

    override fun onFormCreated(formModel: FormModel) {
        this.formModel = formModel
    }

    /**
     * Any action other than CONTINUE_PAYMENT is ignored.
     */
    private fun addPayeeButton(action: String) {
        if (action == RoutingActionIntent.ACTION.CONTINUE_PAYMENT.actionName) {
            viewModel.trackAddPayeeStep2()
            if (isFormValid()) {
                // Example: a standard entity name="Ann" and a custom entity ref="A1" give
                // {payment_type_id, name: "Ann", custom_fields: [CustomField("ref","A1")]}.
                val map = HashMap<String, Any>()
                map["payment_type_id"] = viewModel.paymentTypeId
                formModel.getFormEntities().let { entities ->
                    // Standard fields go to the payload root, the others are sent as custom fields
                    entities.filter { it.standard }.forEach {
                        map[it.key] = it.value
                    }
                    val customFields = entities.filter { !it.standard }.map {
                        CustomField(it.key,it.value.toString())
                    }
                    map["custom_fields"] = customFields
                }
                setLoadingVisible(true)
                // The map is wrapped as data of type "beneficiaries".
                startAddPayee(AddPayeeRequest(AddPayeeRequestData("beneficiaries",map)))
            }
        }
    }

    private fun isFormValid(): Boolean {
        // Returns false until the form exists, so a button press before rendering sends nothing.
        return if (::formModel.isInitialized) formModel.isValid() else false
    }

    private fun showPayeeAttributes(attributesList: List<AttributesData>?, dto: SBSScreenViewDTO?) {
        setLoadingVisible(false)
        // Loading is hidden even when there is nothing to show, so a null list leaves the screen
        // without a form.
        if (attributesList == null) {
            return
        }
        initUI(attributesList, dto)
    }

    private fun onDropdownResetClick(identifier: String?) {
        if (::formModel.isInitialized) {
            formModel.resetDropdown(identifier)
        }
    }

    /**
     * The codes are checked independently: RESULT_OK (-1) marks the result, 100 closes this
     * screen, and 5 carries the created payee id. Any code, cancel included, ends with
     * resultReceived set to true.
     */
    private fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            resultReceived = true
        }
        if (result.resultCode == 100) {
            finish()
        }
        if (result.resultCode == 5) {
            createdPayeeId = result.data?.getStringExtra("key_created_payee_id")
        }
        resultReceived = true
    }

    private fun observeAddPayee() {
        viewModel.addPayeeResult.observe(this) {
            setLoadingVisible(false)
            // The first response is stored in paymentsDetails; each later response gets its
            // included data from the stored one, so every submit carries the first response's
            // included data.
            it?.let { response ->
                paymentsDetails?.let { inc ->
                    response.included = inc.included
                } ?: run {
                    paymentsDetails = response
                }
                // The view model turns the response into the attribute list for the confirmation
                // screen.
                val customFieldsForRequest = viewModel.buildCustomAttributes(response)
                openConfirmationScreen(
                    customFieldsForRequest,
                    response.data?.relationships?.stage?.data?.id,
                    response.data?.id
                )
            }
        }
    }

    /**
     * Attributes are collected before the layout is awaited, so rendering waits until both the
     * data and the screen description are ready.
     */
    private fun observePayeeAttributesResult(deferred: Deferred<SBSScreenViewDTO?>) {
        viewModel.payeeAttributes.observe(this) { response ->
            response?.let { attributesList ->
                viewModel.viewModelScope.launch {
                    val dto = deferred.await()
                    attributesList.forEach {
                        it.attributes?.let { attr -> payeeAttributes.add(attr) }
                    }
                    showPayeeAttributes(attributesList, dto)
                }
            }
        }
        // Only SBSFoundationException errors are handled and close the screen; other error types
        // are ignored.
        viewModel.attributesErrorEvent.observe(this) {
            (it.error as? SBSFoundationException)?.let { exception ->
                handleError(exception, LowCodeController.PACKAGE.BANKING, it.status)
                finish()
            }
        }
    }


    private fun openConfirmationScreen(listOfAttributes: java.util.ArrayList<Attributes>, stageId: String?, payeeId: String?) {
        RoutingActionIntent.buildIntentForAction(this, RoutingActionIntent.ACTION.ADD_PAYEE_CONFIRMATION)?.apply {
            putExtra("key_account_from", accountFrom)
            putExtra("key_payee_attributes", listOfAttributes)
            putExtra("key_payee_id", payeeId)
            putExtra("key_payment_type_id", viewModel.paymentTypeId)
            putExtra("key_payment_type_currency", viewModel.paymentTypeCurrency)
            putExtra("key_stage_id", stageId)
            // Sets this activity's own result to 5 before launching, so a caller sees 5 if this
            // screen finishes without another setResult.
            setResult(5)
            resultLauncher.launch(this)
        }
    }

    private fun updateTextInputFields(arrayList: ArrayList<SBSBankingFormTextInput>?) {
        arrayList?.let {
            // Inputs that arrive before the form exists are dropped.
            if (::formModel.isInitialized) formModel.setInputs(it)
        }
    }

    open fun initUI(attributesList: List<AttributesData>, dto: SBSScreenViewDTO?) {
        // The content factory passes form-input updates and dropdown resets back to this activity;
        // the button factory sends button actions to addPayeeButton.
        val viewModelProvider = BankingViewModelFactory(
            this,
            AddPayeeScreenDataProvider(viewModel.paymentTypeCurrency, attributesList, viewModel.paymentType,
                this::updateTextInputFields, this::onDropdownResetClick))
        val buttonsFactory = BankingViewModelFactory(this, AddPayeeButtonDataProvider(this::addPayeeButton))
        // The header is drawn only when both the header view and the DTO's header exist.
        header?.let {
            attachHeader(it)
            dto?.header?.let { headerDTO ->
                HeaderModel(
                    LowCodeController.PACKAGE.BANKING,
                    it,
                    it.context,
                    headerDTO
                ).render()
                setupHeader()
            }
        }
        dto?.contents?.let {
            blurContainer?.removeAllViews()
            // A spacer follows each content view.
            viewModelProvider.createViews(it).forEach { view ->
                addToContentContainer(view)
                addToContentContainer(createSpace())
            }
        }
        dto?.bottomElements?.let {
            bottomLayout?.removeAllViews()
            buttonsFactory.createViews(it).forEach { view ->
                addBottomView(view)
            }
        }
    }

    /**
     * Open so subclasses can change how the screen reloads.
     */
    open fun refreshView() {
        payeeAttributes.clear()
        viewModel.viewModelScope.launch {
            // The layout load runs alongside loadPayeeAttributes, and the attributes observer
            // awaits it.
            val deferred = async {
                BankingLowcodeHelper.loadScreen(
                    R.raw.banking_add_payee,
                    "add_payee",
                    this@AddPayeeActivity,
                    viewModel.getInfoPanels()
                )
            }
            if (!contentRequested) {
                contentRequested = true
                observePayeeAttributesResult(deferred)
            }
            viewModel.loadPayeeAttributes(this@AddPayeeActivity)
        }
    }

    fun startAddPayee(payload: AddPayeeRequest) {
        viewModel.trackAddPayeeStep2()
        // Keeps the add-payee result and error observers from being attached again on each submit.
        if (!observersRegistered) {
            observersRegistered = true
            observeAddPayee()
            viewModel.addPayeeErrorEvent.observe(this) {
                resultReceived = true
                setLoadingVisible(false)
                (it.error as? SBSFoundationException)?.let { exception ->
                    handleError(exception, LowCodeController.PACKAGE.BANKING, it.status)
                }
            }
        }
        // Before the confirmation screen returns code 5, createdPayeeId is null.
        viewModel.addPayee(this, payload, createdPayeeId)
    }

    companion object {

    }
}
