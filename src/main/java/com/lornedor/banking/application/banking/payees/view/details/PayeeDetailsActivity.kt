/*
 * Shows a saved payee's details, or, when opened from the contact flow, a screen to confirm which
 * contact detail to add as a payee, and chooses between the two from the "from" extra. onCreate
 * sets sourceScreen first, because readIntentExtras and the observer setup both branch on it.
 * refreshView calls loadContent, which loads a low-code screen in a lifecycle coroutine and passes
 * it to initUIEdit or initUIPayee to build the header, content and bottom views. Row, button and
 * menu callbacks then route to payment, edit or delete flows. Delete results come back through the
 * view model's LiveData and the confirmable callbacks, and both success paths end in
 * navigateToDeleteDone.
 */
package com.lornedor.banking.application.banking.payees.view.details

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.coroutineScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.EntitiesDataProvider
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.payees.view.DeletePayeeFlyout
import com.lornedor.banking.application.banking.payees.view.addpayee.AddPayeeActivity
import com.lornedor.banking.application.banking.payees.view.contacts.ConfirmContactOptionViewModel
import com.lornedor.banking.application.banking.payees.viewmodel.AddPayeeListener
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.contacts.ConfirmContactOptionDataProvider
import com.lornedor.banking.core.banking.payees.controller.PayeeDetailsButtonDataProvider
import com.lornedor.banking.core.banking.payees.controller.PayeeRowDetailListDataProvider
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesData
import com.lornedor.banking.core.banking.transfer.api.networkentities.AddPayeeRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.AddPayeeRequestData
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.State
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Extends the add-payee screen so the contact branch can reuse startAddPayee, and acts as the view
 * model's AddPayeeListener in that branch.
 */
class PayeeDetailsActivity : AddPayeeActivity(), AddPayeeListener {

    companion object {}

    /**
     * Set only in the payee-details branch, from the serialized "key_beneficiary" extra. Null in
     * the contact branch.
     */
    private var beneficiary: Beneficiary? = null
    private var accountFrom: Account? = null
    private var sourceScreen: String? = null
    /**
     * Null until the payeeAttributes observer fires, and then holds only attributes whose apiKey
     * differs from selectedContactInfoKey.
     */
    private var attributeDataList: ArrayList<AttributesData>? = null
    private var selectedContactInfoKey: String? = null

    /**
     * Filled only in the contact branch. Otherwise it stays empty and is still sent with the edit
     * intent.
     */
    private var paymentTypeId: String = ""

    private val contactViewModel: ConfirmContactOptionViewModel by viewModel()

    /**
     * Registered in a property initializer, so it runs during construction, as
     * registerForActivityResult requires before the activity is started.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            resultReceived = true
            // Result code 2 carries a contact choice and switches this screen into the contact
            // branch. Result code 5 carries the id of a created payee.
            when (activityResult.resultCode) {
                2 -> {
                    activityResult.data?.let { data ->
                        contactViewModel.contactInfo.contactName =
                            data.getStringExtra("key_contact_name")
                        contactViewModel.contactInfo.selectedContactInfoKey =
                            data.getStringExtra("key_selected_contact_info_value").toString()
                        sourceScreen = "Contact Screen"
                        // resultReceived is set to true for every result but reset to false here,
                        // so only a code-2 result that has data ends with it false.
                        resultReceived = false
                    }
                }
                5 -> {
                    val payeeDetails =
                        (activityResult.data?.getStringExtra("key_created_payee_id"))
                    createdPayeeId = payeeDetails
                }
            }
        }

    /**
     * Lets the base class launch its own intents through this launcher, so their results reach the
     * handler above.
     */
    override val resultLauncher: ActivityResultLauncher<Intent>
        get() = activityResultLauncher

    private fun initObservers() {

        // Compares against the lowercased State names, so "completed" opens the done screen,
        // "failed" shows a generic error, and any other value is only logged.
        viewModel.confirmationMessage.observe(this) { confirmableState ->
            if (confirmableState == State.COMPLETED.name.lowercase()) {
                navigateToDeleteDone()
            } else if (confirmableState == State.FAILED.name.lowercase()) {
                showError(SBSErrorActivity.SBSErrorModel())
            } else {
                SBSLogger.debug(javaClass.simpleName, "Confirmable state is: $confirmableState")
            }
        }

        (viewModel.payeeDeleteData as MutableLiveData<Resource<Any?>>).observeWithCallbacks(
            this,
            onLoading = {
                setLoadingVisible(true)
            },
            onFinishLoading = {
                setLoadingVisible(false)
            },
            onGenericError = { error ->
                (error as? SBSFoundationException)?.let {
                    // Only SBSFoundationException errors reach this handler, because the safe cast
                    // yields null for any other type.
                    handleSbsError(it)
                }
            },
            onOfflineError = {
                getErrorHandler(LowCodeController.PACKAGE.BANKING).invoke(it ?: Throwable())
            }
        )
    }

    /**
     * Builds the contact-confirmation screen. Its data provider gets ::addPayee, so the screen's
     * add action calls back into this activity.
     */
    private fun initUIEdit(screenContentView: SBSScreenViewDTO?) {
        val bankingViewModelFactory = BankingViewModelFactory(
            context = this, screenDataProvider = ConfirmContactOptionDataProvider(
                contactViewModel.contactInfo.selectedContactInfoKey,
                contactViewModel.contactInfo.selectedContactInfoValue,
                contactViewModel.contactInfo.contactName,
                ::addPayee
            )
        )

        header?.let { headerView ->
            attachHeader(headerView)
            screenContentView?.header?.let { headerDto ->
                HeaderModel(
                    packageName = LowCodeController.PACKAGE.BANKING,
                    sbsHeader = headerView,
                    context = headerView.context,
                    dto = headerDto
                ).run {
                    render()
                    setupHeader()

                    // Clears the toolbar menu before populating it, so repeated reloads don't
                    // stack edit entries. The edit entry routes to editPayeeInfo.
                    headerView.toolbarMenu.clear()
                    populateMenu(false, ::editPayeeInfo)
                }
            }
        }

        screenContentView?.contents?.let {
            // Clears the container first, because loadContent can run more than once, for example
            // when addPayee reveals the validation panels. Each element is followed by a spacer.
            blurContainer?.removeAllViews()
            bankingViewModelFactory.createViews(it).forEach { uiElement ->
                addContentElement(uiElement)
                addContentElement(createSpace())
            }
        }

        screenContentView?.bottomElements?.let {
            bottomLayout?.removeAllViews()
            bankingViewModelFactory.createViews(it).forEach { uiElement ->
                addBottomView(uiElement)
            }
        }
        // Hides the loader only after rendering, so if loadScreen returns null the loader started
        // in loadContent stays visible.
        setLoadingVisible(false)
    }

    /**
     * Builds the payee details: rows are filled from the beneficiary through EntitiesDataProvider,
     * and the bottom buttons route to handlePaymentDetailsAction.
     */
    private fun initUIPayee(screenContentView: SBSScreenViewDTO?) {
        val entitiesDataProvider = EntitiesDataProvider().apply {
            beneficiary = this@PayeeDetailsActivity.beneficiary
        }
        val rowDetailListFactory = BankingViewModelFactory(
            context = this, screenDataProvider = PayeeRowDetailListDataProvider(
                entitiesDataProvider
            )
        )
        val buttonFactory = BankingViewModelFactory(
            context = this, screenDataProvider = PayeeDetailsButtonDataProvider(
                ::handlePaymentDetailsAction
            )
        )
        screenContentView?.contents?.let {
            blurContainer?.removeAllViews()
            rowDetailListFactory.createViews(it).forEach { uiElement ->
                addContentElement(uiElement)
                addContentElement(createSpace())
            }
        }

        screenContentView?.bottomElements?.let {
            bottomLayout?.removeAllViews()
            buttonFactory.createViews(it).forEach { uiElement ->
                addBottomView(uiElement)
                // Unlike initUIEdit, this branch also puts a spacer after each bottom button.
                addBottomView(createSpace())
            }
        }

        header?.let { headerView ->
            attachHeader(headerView)
            screenContentView?.header?.let { headerDto ->
                HeaderModel(
                    packageName = LowCodeController.PACKAGE.BANKING,
                    sbsHeader = headerView,
                    context = headerView.context,
                    dto = headerDto
                ).render()
                setupHeader()
            }
        }
        setLoadingVisible(false)
    }

    /**
     * Shows the loader, then loads one of two named screens, each with a bundled raw resource
     * passed as its default.
     */
    private fun loadContent() {
        setLoadingVisible(true)
        if (sourceScreen == "Contact Screen") {
            lifecycle.coroutineScope.launch {
                contactViewModel.run {
                    val screenContent =
                        BankingLowcodeHelper.loadScreen(
                            defaultScreenResourceId = R.raw.banking_confirm_contact_options,
                            screenName = "confirm_contact_options",
                            context = this@PayeeDetailsActivity,
                            identifiersToRemove = getValidationErrorPanels(
                                visible,
                                contactInfo.selectedContactInfoValue
                            )
                        )
                    screenContent?.let {
                        initUIEdit(it)
                    }
                }
            }
        } else {
            lifecycle.coroutineScope.launch {
                val screenContentView =
                    BankingLowcodeHelper.loadScreen(
                        R.raw.banking_payee_details,
                        "payee_details",
                        this@PayeeDetailsActivity
                    )
                screenContentView?.let { initUIPayee(it) }
            }
        }
    }

    /**
     * Only sends analytics for delete and payment actions; navigation itself happens in
     * handlePaymentDetailsAction.
     */
    private fun handleRoutingAction(routingAction: RoutingActionIntent.ACTION) {
        when (routingAction) {
            RoutingActionIntent.ACTION.DELETE_PAYEE -> viewModel.trackDeletePayeeStep1()
            RoutingActionIntent.ACTION.PAYMENT_DETAILS -> viewModel.trackMakePaymentStep1(
                beneficiary?.attributes?.paymentTypeId
            )
            else -> {}
        }
    }

    private fun handleSbsError(sbsFoundationException: SBSFoundationException) {
        handleError(
            sbsFoundationException, LowCodeController.PACKAGE.BANKING
        )
    }

    /**
     * Reached from both the confirmationMessage observer and onConfirmableSuccess. If no intent
     * resolves, nothing happens and this screen stays open.
     */
    private fun navigateToDeleteDone() {
        viewModel.trackDeletePayeeSuccess()
        val intent = RoutingActionIntent.buildIntentForAction(
            this,
            RoutingActionIntent.ACTION.CONFIRM_DELETE_PAYEE
        )
        intent?.let {
            val bundle = Bundle().apply {
                putInt(
                    "screen_resource_default_id",
                    R.raw.banking_payee_details_done
                )
                // Supplies the account holder for text substitution on the done screen. The value
                // is null when no beneficiary was read.
                putSerializable("extra_translation_text",
                    hashMapOf(
                        "beneficiary.attributes.account_holder" to beneficiary?.attributes?.accountHolder
                    )
                )
                putString("screen_name", "delete_payee_done")
            }
            intent.putExtras(bundle)
            startActivity(it)
            // Closes the details screen so Back does not return to the payee that was just
            // deleted.
            finish()
        }
    }

    private fun setupPayeeAttributesObservers() {
        setLoadingVisible(true)
        // Picks the contact key that was not selected: a value of "email_address" gives
        // "mobile_phone_number", and any other value, including empty, gives "email_address".
        selectedContactInfoKey =
            if (contactViewModel.contactInfo.selectedContactInfoValue == "email_address") {
                "mobile_phone_number"
            } else {
                "email_address"
            }
        viewModel.payeeAttributes.observe(this) { attributeDataList ->
            this.attributeDataList =
                attributeDataList?.filterTo(ArrayList()) { it.attributes?.apiKey != selectedContactInfoKey }
        }
        viewModel.attributesErrorEvent.observe(this) { errorMsg ->
            (errorMsg.error as? SBSFoundationException)?.let {
                handleError(
                    exception = it,
                    packageName = LowCodeController.PACKAGE.BANKING, handlerStatus = errorMsg.status
                )
                // Any attribute-loading failure that is an SBSFoundationException reports the
                // error and then closes the screen.
                finish()
            }
        }
        // The payment type's payee attributes that the observers above wait for (this screen's
        // refreshView replaces the base one that loads them).
        viewModel.loadPayeeAttributes(this)
    }

    /**
     * Acts only on "add_payee". A matching attribute sends a "beneficiaries" request with
     * paymentTypeId. Otherwise the first press sets visible and reloads the screen, and later
     * presses do nothing while visible is true.
     */
    private fun addPayee(action: String) {
        if (action == "add_payee") {
            if (contactViewModel.hasMatchingAttribute(attributeDataList)) {
                val requestParams = contactViewModel.buildRequestParams(paymentTypeId)
                startAddPayee(
                    AddPayeeRequest(
                        jsonApi = AddPayeeRequestData(
                            type = "beneficiaries",
                            attributes = requestParams
                        )
                    )
                )
                return
            } else if (!contactViewModel.visible) {
                contactViewModel.visible = true
                loadContent()
            }
        }
    }

    private fun deletePayee() {
        viewModel.trackDeletePayeeStep2()
        // beneficiary?.id can be null here. The outcome arrives later through payeeDeleteData,
        // confirmationMessage or the confirmable callbacks.
        viewModel.deletePayee(beneficiary?.id, getConfirmableManager(), this)
    }

    /**
     * Opens the edit screen only for the "edit_payee" menu item, and passes the current contact
     * choice, payment type and filtered attributes.
     */
    private fun editPayeeInfo(sbsAction: SBSMenuAction) {
        if (sbsAction.identifier == "edit_payee") {
            val intent = RoutingActionIntent.getIntent(
                this,
                RoutingActionIntent.ACTION.EDIT_PAYEE.actionName
            )
            if (intent != null) {
                // Sends the opposite key: "mobile_phone_number" gives "email_address", and any
                // other value gives "mobile_phone_number".
                if (contactViewModel.contactInfo.selectedContactInfoValue == "mobile_phone_number") {
                    intent.putExtra("email_or_mobile_number_api_key", "email_address")
                } else {
                    intent.putExtra("email_or_mobile_number_api_key", "mobile_phone_number")
                }
                intent.putExtra("key_contact_name", contactViewModel.contactInfo.contactName)
                intent.putExtra(
                    "key_selected_contact_info_value",
                    contactViewModel.contactInfo.selectedContactInfoKey
                )
                intent.putExtra("key_payment_type_id", paymentTypeId)
                intent.putExtra("key_attribute_data_list", attributeDataList)

                // Sets this activity's result to 5 for its own caller before launching the edit
                // screen through the shared launcher.
                setResult(5)
                resultLauncher.launch(intent)
            } else {
                SBSLogger.debug(
                    "SelectContactOptionActivityTag",
                    "startButtonAction(): no intent found for the action " + RoutingActionIntent.ACTION.PAYEE_DETAILS.actionName
                )
            }
        }
    }

    /**
     * Relies on sourceScreen already being read from the "from" extra in onCreate. Missing string
     * extras become empty, except contactName, which can be null.
     */
    private fun readIntentExtras() {
        if (sourceScreen == "Contact Screen") {
            intent.extras?.let {
                paymentTypeId = it.getString("key_payment_type_id", "")
                contactViewModel.contactInfo.contactName = it.getString("key_contact_name")
                contactViewModel.contactInfo.selectedContactInfoKey =
                    it.getString("key_selected_contact_info_key", "")
                contactViewModel.contactInfo.selectedContactInfoValue =
                    it.getString("key_selected_contact_info_value", "")
            }
        } else {
            intent.extras?.let {
                beneficiary = it.getSerializable("key_beneficiary") as Beneficiary?
                accountFrom = it.getSerializable("key_account_from") as Account?
            }
        }
    }

    /**
     * Names that don't match a RoutingActionIntent action are ignored. Matching actions are
     * tracked first, then routed with the beneficiary and source account attached.
     */
    private fun handlePaymentDetailsAction(action: String) {
        RoutingActionIntent.ACTION.findByName(action)?.let {
            handleRoutingAction(it)
            val intent = RoutingActionIntent.buildIntentForAction(this, it)
            if (intent != null) {
                intent.putExtra("key_beneficiary", beneficiary)
                intent.putExtra("key_account_from", accountFrom)
                startActivity(intent)
            } else if (it == RoutingActionIntent.ACTION.DELETE_PAYEE) {
                val deleteFlyout = DeletePayeeFlyout()
                deleteFlyout.fetchDeletePayeeFlyout(this, beneficiary) { deletePayee() }
            }
        }
    }

    /**
     * Resets visible so each refresh starts without the validation panels, then reloads the screen
     * for the current branch.
     */
    override fun refreshView() {
        contactViewModel.visible = false
        loadContent()
    }

    override fun onConfirmableException(confirmableResponse: ConfirmableExeption?) {
        handleConfirmableError(confirmableResponse)
    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        navigateToDeleteDone()
    }

    /**
     * The order matters: sourceScreen must be set before readIntentExtras and the branch below.
     * Attribute observers and the add-payee listener are set up only in the contact branch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let {
            sourceScreen = it.getString("from")
        }

        readIntentExtras()
        initObservers()
        registerPushReceiver()

        if (sourceScreen == "Contact Screen") {
            setupPayeeAttributesObservers()
            viewModel.listener = this
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the edit or payment screens logs the screen
        // again.
        trackEvent("payee_details")
    }

    override fun onAddPayeeResult(status: Resource.STATUS, error: SBSFoundationException?) {
        // Passes the status along with the error, which can be null, so handleError can act on the
        // status.
        handleError(error, LowCodeController.PACKAGE.BANKING, status)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate.
        unregisterPushReceiver()
        super.onDestroy()
    }

    override fun onAuthenticationFailed(
        errorCode: Int, errString: CharSequence
    ) {
        // Only hides the loader, so a failed authentication leaves the current screen as it is.
        setLoadingVisible(false)
    }
}
