/*
 * Builds and submits a payment form in a fixed sequence. onCreate reads the intent extras and
 * registers the view model observers. The first onResume loads the low-code screen, the usable
 * accounts and the payment types. Next it picks the paying account and payment type id and asks
 * the view model for that type's attributes, which arrive through attributesLiveData and are
 * turned into views by buildForm. The continue button sends the form's entries to the view model,
 * and its answer, delivered through confirmationLiveData, opens the confirmation screen.
 * accountFrom, accountTo and paymentTypeId are fields that each step reads and may overwrite, so
 * the state of a later step depends on what earlier steps left there.
 */
package com.lornedor.banking.application.banking.transfer.view.details

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.designElements.form.FormModel
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transfer.viewmodel.PaymentDetailsViewModel
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.fetchAllAccounts
import com.lornedor.banking.core.banking.designelements.form.controller.FrequencyFlyoutDataProvider
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.isUsable
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.internal.BeneficiaryExtensions.toPaymentData
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesResponse
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsRequestData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.banking.core.banking.transfer.controller.PaymentDetailsScreenDataProvider
import com.lornedor.banking.core.banking.transfer.internal.PaymentsDetailsExtensions.getIncludedAttributes
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.Resource.STATUS
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

/**
 * The payment form: the accounts to pay from (and, for an internal transfer, to), the attributes
 * of the payment type as a form, and the continue button that sends the payment details and opens
 * the confirmation. Target of the payment_details and internal_transfer actions; the extra
 * "key_source_internal_payment" marks an internal transfer.
 */
class PaymentsDetailsActivity : MainActivity(), FormModel.FormModelListener {

    private val viewModel: PaymentDetailsViewModel by viewModel()
    /**
     * Resolved lazily from the global Koin context; only loadPaymentTypes uses it.
     */
    private val financeController: FinanceController by KoinJavaComponent.inject(FinanceController::class.java)

    /**
     * Set by onFormCreated once the form views exist; onButtonAction and the dropdown reset check
     * isInitialized before reading it.
     */
    private lateinit var formModel: FormModel

    private var isInternalTransfer = false
    private var accountFrom: Account? = null
    private var accountTo: Account? = null
    private var beneficiary: Beneficiary? = null
    /**
     * Kept apart from paymentTypeId because buildForm and the confirmation's input model receive
     * it as it came in the intent.
     */
    private var paymentTypeIdWithoutBeneficiary: String? = null
    private var paymentTypeId: String? = null
    /**
     * Stays null until loadContent's loadScreen returns; while null, buildForm adds no header,
     * content or bottom views.
     */
    private var screen: SBSScreenViewDTO? = null
    /**
     * onResume also runs when the user comes back from account selection or the confirmation; this
     * flag limits loading to the first resume.
     */
    private var contentRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isInternalTransfer = intent.getBooleanExtra(KEY_SOURCE_INTERNAL_PAYMENT, false)
        accountFrom = intent.getSerializableExtraCompat(KEY_ACCOUNT_FROM, Account::class.java)
        accountTo = intent.getSerializableExtraCompat(KEY_ACCOUNT_TO, Account::class.java)
        beneficiary = intent.getSerializableExtraCompat(KEY_BENEFICIARY, Beneficiary::class.java)
        paymentTypeIdWithoutBeneficiary = intent.getStringExtra(KEY_PAYMENT_TYPE_ID_WITHOUT_BENEFICIARY)
        // The explicit id wins, then the id without beneficiary, then the beneficiary's own; e.g.
        // with only a beneficiary whose paymentTypeId is "x", paymentTypeId becomes "x".
        paymentTypeId = intent.getStringExtra(KEY_PAYMENT_TYPE_ID) ?: paymentTypeIdWithoutBeneficiary ?: beneficiary?.attributes?.paymentTypeId
        // Observers are registered here, before onResume starts loading, so every result the view
        // model posts reaches buildForm, onError or openConfirmation.
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        trackEvent(SCREEN_NAME)
        if (!contentRequested) {
            contentRequested = true
            loadContent()
        }
    }

    /** The account chosen in the from/to panel's account selection (request 1) takes its side; the form is built again with it. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chosen account is looked up by account number in the from list, also when it is
        // meant for the "to" side.
        val chosen = viewModel.accountListFrom.firstOrNull { it.accountNo == data?.getStringExtra("key_selected_account") }
        // A different request code, a cancelled selection or a number not in the list leaves both
        // accounts unchanged.
        if (requestCode != 1 || resultCode != RESULT_OK || chosen == null) return
        // Any value other than "from", a missing extra included, sets the destination account.
        if (data?.getStringExtra("key_from_or_to") == "from") accountFrom = chosen else accountTo = chosen
        // The form is rebuilt from the attributes already received, without a new request.
        @Suppress("UNCHECKED_CAST")
        (viewModel.attributesLiveData.value as? List<AttributesData>)?.let { buildForm(it) }
    }

    override fun onFormCreated(formModel: FormModel) {
        this.formModel = formModel
    }

    private fun observeViewModel() {
        viewModel.attributesLiveData.observe(this) { attributes ->
            @Suppress("UNCHECKED_CAST")
            (attributes as? List<AttributesData>)?.let { buildForm(it) }
        }
        viewModel.attributesErrorEventLiveData.observe(this) { onError(it) }
        viewModel.confirmationLiveData.observe(this) { response ->
            (response as? PaymentsDetailsResponse)?.let { openConfirmation(it) }
        }
        viewModel.confirmationErrorEvent.observe(this) { onError(it) }
    }

    private fun onError(resource: Resource<*>?) {
        // The loader is hidden even when neither branch below shows an error, e.g. a plain ERROR
        // whose error is not an SBSFoundationException.
        setLoadingVisible(false)
        (resource?.error as? SBSFoundationException)?.let {
            handleError(it, LowCodeController.PACKAGE.BANKING, resource.status)
        } ?: if (resource?.status == STATUS.OFFLINE_ERROR) {
            getErrorHandler(LowCodeController.PACKAGE.BANKING).invoke(Throwable())
        } else Unit
    }

    /**
     * Loads the screen, the customer's accounts and the payment types, then the attributes of the
     * payment type the payment is made with.
     */
    private fun loadContent() {
        setLoadingVisible(true)
        // Runs in lifecycleScope, so the load is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            // The screen is loaded first and kept in the screen field for buildForm, which runs
            // later.
            screen = BankingLowcodeHelper.loadScreen(R.raw.banking_payment_details, SCREEN_NAME, this@PaymentsDetailsActivity)
            val accountsResource = withContext(Dispatchers.IO) { fetchAllAccounts() }
            // Only these two statuses stop the load; any other status goes on, and missing data
            // yields an empty account list.
            if (accountsResource.status == STATUS.ERROR || accountsResource.status == STATUS.OFFLINE_ERROR) {
                onError(accountsResource)
                return@launch
            }
            val accounts = accountsResource.data?.accounts.orEmpty().filter { with(com.lornedor.banking.core.banking.accounts.internal.AccountExtensions) { it.isUsable() } }
            // This list is also the source of the destination accounts in buildForm and of the
            // lookup in onActivityResult.
            viewModel.accountListFrom = accounts
            loadPaymentTypes(accounts)
        }
    }

    private fun loadPaymentTypes(accounts: List<Account>) {
        // A new LiveData for each request, observed by this activity; the controller posts its
        // statuses into it.
        val typesLiveData = MutableLiveData<Resource<*>>()
        typesLiveData.observe(this) { resource ->
            when (resource?.status) {
                // Cached and network results are treated alike, and each one posted runs
                // onPaymentTypesLoaded again.
                STATUS.LOADED_FROM_NETWORK, STATUS.LOADED_FROM_CACHE -> {
                    val types = (resource.data as? PaymentTypesResponse)?.data.orEmpty()
                    onPaymentTypesLoaded(accounts, types)
                }
                STATUS.ERROR, STATUS.OFFLINE_ERROR -> onError(resource)
                else -> Unit
            }
        }
        financeController.getPaymentTypes(this, typesLiveData, null, null)
    }

    private fun onPaymentTypesLoaded(accounts: List<Account>, types: List<PaymentTypesData>) {
        // The comparison ignores case, so "INTERNAL_TRANSFER" also counts; a type with no category
        // never matches.
        val internalTypes = types.filter { it.attributes?.category.equals(INTERNAL_CATEGORY, ignoreCase = true) }.toSet()
        viewModel.internalPaymentTypeList = internalTypes
        viewModel.internalPaymentIDs = internalTypes.map { it.id }.toSet()
        viewModel.localPaymentTypes = types
        // The destination's currency takes precedence over the source's; with neither set,
        // currency is null.
        val currency = accountTo?.currency ?: accountFrom?.currency
        val fromAccounts = viewModel.filterAccounts(accounts, isInternalTransfer, currency, accountTo)
            .ifEmpty { accounts }
        // The account from the intent stays selected if its id is among the candidates, replaced
        // by the list's instance; otherwise the first candidate is used, e.g. an intent account
        // with id "A" not in the list gives way to the first.
        val selected = accountFrom?.let { from -> fromAccounts.firstOrNull { it.id == from.id } } ?: fromAccounts.firstOrNull()
        // With no usable account, the screen closes instead of showing an empty form.
        if (selected == null) {
            setLoadingVisible(false)
            finish()
            return
        }
        viewModel.firstSelectedAccount = selected
        accountFrom = selected
        // When the view model resolves no id, the one from the intent is kept.
        paymentTypeId = viewModel.resolvePaymentTypeId(isInternalTransfer, paymentTypeId) ?: paymentTypeId
        // Without any payment type id, no attributes are requested and only the loader is hidden,
        // so the form is never built.
        paymentTypeId?.let { viewModel.fetchPaymentAttributes(it, this) } ?: setLoadingVisible(false)
    }

    private fun buildForm(attributes: List<AttributesData>) {
        // With no source account the method returns before hiding the loader.
        val from = accountFrom ?: return
        val dto = screen
        setLoadingVisible(false)
        // For an internal transfer the destination list is every account except the source, e.g.
        // accounts A, B and C with B as source give A and C; for other payments it is null.
        val dataProvider = PaymentDetailsScreenDataProvider(
            accountFrom = from,
            accountTo = accountTo,
            beneficiary = beneficiary,
            labelSuffix = from.currency,
            showChevron = false,
            attributesList = attributes,
            action = ::onButtonAction,
            fromAccounts = viewModel.accountListFrom,
            toAccounts = if (isInternalTransfer) viewModel.accountListFrom.filter { it.id != from.id } else null,
            paymentTypeIdWithoutBeneficiary = paymentTypeIdWithoutBeneficiary,
            supportFragmentManager = supportFragmentManager,
            openFlyout = ::openFrequencyFlyout,
            selectedPaymentTypeAttributes = viewModel.findPaymentTypeAttributes(from.accountNo, paymentTypeId, isInternalTransfer),
            onDropdownResetClick = { identifier -> if (::formModel.isInitialized) formModel.resetDropdown(identifier) },
        )
        // The factory turns the screen's low-code definitions into views wired to this data
        // provider.
        val factory = BankingViewModelFactory(this, dataProvider)
        // The title is set only when the loaded screen has a header definition.
        header?.let { sbsHeader ->
            attachHeader(sbsHeader)
            dto?.header?.let { headerDto ->
                HeaderModel(LowCodeController.PACKAGE.BANKING, sbsHeader, this, headerDto).applyToHeader()
                setupHeader()
                sbsHeader.setTitle(viewModel.resolveTransferTitle(isInternalTransfer, from.accountNo, paymentTypeId))
            }
        }
        // The container is emptied first, so a rebuild after account selection replaces the views
        // instead of appending them; each view is followed by a spacer.
        dto?.contents?.let { contents ->
            blurContainer?.removeAllViews()
            factory.createViews(contents).forEach { view ->
                addToContent(view)
                addToContent(createSpace())
            }
        }
        // Emptied first for the same reason as the content container.
        dto?.bottomElements?.let { bottom ->
            bottomLayout?.removeAllViews()
            factory.createViews(bottom).forEach { addBottomView(it) }
        }
    }

    private fun onButtonAction(action: String) {
        // Any other action opens the activity routed for it; an action with no route does nothing.
        if (action != RoutingActionIntent.ACTION.CONTINUE_PAYMENT.actionName) {
            RoutingActionIntent.getIntent(this, action)?.let { startActivity(it) }
            return
        }
        // Nothing is sent while the form is missing or invalid.
        if (!::formModel.isInitialized || !formModel.isValid()) return
        val from = accountFrom ?: return
        val attributes = HashMap<String, Any>()
        // All form entries are copied under their own keys, so the request follows the form's
        // fields.
        formModel.getFormEntities().forEach { attributes[it.key] = it.value }
        // A label missing from the map is sent unchanged.
        attributes[FIELD_FREQUENCY]?.let { label -> frequencies()[label.toString()]?.let { attributes[FIELD_FREQUENCY] = it } } // the label picked, sent as its code
        // Ids are written after the form entries, so they override form fields with the same key.
        from.id?.let { attributes[FIELD_FROM] = it }
        paymentTypeId?.let { attributes[FIELD_PAYMENT_TYPE_ID] = it }
        if (isInternalTransfer) {
            accountTo?.id?.let { attributes[FIELD_TO] = it }
        } else {
            // As the from/to panel's buildParams: "to" the payee's identifier, "beneficiary_id" the payee.
            beneficiary?.attributes?.payeeIdentifier?.let { attributes[FIELD_TO] = it }
            beneficiary?.id?.let { attributes["beneficiary_id"] = it }
        }
        // The same map instance goes to tracking and to the request, so both see identical
        // entries.
        @Suppress("UNCHECKED_CAST")
        val tracked = attributes as HashMap<String, Any?>
        if (isInternalTransfer) viewModel.trackMoveMoneyStep02(tracked, from.currency)
        else viewModel.trackMakePaymentStep02(paymentTypeId, tracked, from.currency)
        // The loader stays up until openConfirmation or onError hides it.
        setLoadingVisible(true)
        viewModel.doPaymentConfirmation(
            this,
            PaymentsDetailsRequest(PaymentsDetailsRequestData(type = PAYMENTS_TYPE, attributes = attributes)),
            null
        )
    }

    /** The payment type's frequencies by their labels ("Monthly" to "monthly"). */
    private fun frequencies(): Map<String?, String?> = viewModel.buildFrequencyMap(
        viewModel.findPaymentTypeAttributes(accountFrom?.accountNo, paymentTypeId, isInternalTransfer)?.frequencies.orEmpty(),
        getString(R.string.banking_frequency_key_prefix))

    /** The frequency (enum) field's flyout: the payment type's frequencies; the one picked goes into the form. */
    private fun openFrequencyFlyout() {
        // Created before the options so that the selection callback can dismiss it.
        val sheet = SBSBottomSheetFragment()
        // The frequency map, labels to codes, is cast to the type the flyout provider takes.
        @Suppress("UNCHECKED_CAST")
        val options = FrequencyFlyoutDataProvider(frequencies() as Map<String, Any>, LowCodeController.PACKAGE.BANKING, { option ->
            // The flyout preselects the form's frequency: only another one is taken, and closes the flyout.
            (option as? OptionListModel.OptionListData)?.getTitle()?.takeIf { it != formModel.getFrequencyValue() }?.let {
                formModel.setFrequency(it)
                sheet.dismiss()
            }
        }, MutableLiveData(), formModel.getFrequencyValue())
        // The flyout's screen is loaded asynchronously; the sheet is shown only once that load
        // finishes.
        lifecycleScope.launch {
            val dto = BankingLowcodeHelper.loadScreen(R.raw.banking_payment_frequency, "payment_frequency", this@PaymentsDetailsActivity)
            sheet.showWithContent(FlyoutContentView(this@PaymentsDetailsActivity, screenDto = dto,
                viewModelFactory = BankingViewModelFactory(this@PaymentsDetailsActivity, options)), supportFragmentManager, sheet.tag)
            // The title comes from the flyout screen's header, localized; without one the sheet
            // keeps its default.
            dto?.header?.title?.text?.let { sheet.setTitle(BankingLowcodeHelper.localizeText(it)) }
        }
    }

    private fun openConfirmation(response: PaymentsDetailsResponse) {
        setLoadingVisible(false)
        // A missing source account or payment id ends here silently, after the loader is hidden.
        val from = accountFrom ?: return
        val paymentId = response.data?.id ?: return
        // The amount is read as text from the response's attributes.
        val amount = response.data?.attributes?.get("amount")?.toString()
        val paymentData = with(com.lornedor.banking.core.banking.beneficiaries.internal.BeneficiaryExtensions) {
            beneficiary.toPaymentData()
        }.apply {
            // An amount in the response overrides the beneficiary's; the currency always comes
            // from the source account.
            amount?.let { attributes.amount = it }
            attributes.currency = from.currency
            // For payments to a beneficiary, the account number shown is the response's "to"
            // value.
            if (!isInternalTransfer) response.data?.attributes?.get("to")?.let { attributes.accountNumber = it.toString() }
        }
        // The stage id falls back to an empty string, and the source is "internal" or "payment"
        // depending on the transfer kind.
        val common = viewModel.createCommonPaymentData(
            ArrayList<Any>(response.getIncludedAttributes()),
            paymentId,
            response.data?.relationships?.stage?.data?.id.orEmpty(),
            from,
            from.currency.orEmpty(),
            paymentData,
            if (isInternalTransfer) SOURCE_INTERNAL else SOURCE_PAYMENT,
            paymentTypeId.orEmpty()
        )
        // The category passed on is the payment type's as found for the source account's number.
        val inputModel = viewModel.createPaymentInputModel(
            common,
            accountTo,
            beneficiary,
            viewModel.findPaymentTypeAttributes(from.accountNo, paymentTypeId, isInternalTransfer)?.category,
            response.data?.attributes?.get("frequency")?.toString(),
            response.data?.attributes?.get("execution_date")?.toString(),
            paymentTypeIdWithoutBeneficiary,
            isInternalTransfer
        )
        // The confirmation opens only if a route exists for the continue action; the input model
        // travels as an extra.
        RoutingActionIntent.buildIntentForAction(this, RoutingActionIntent.ACTION.CONTINUE_PAYMENT)?.let { intent ->
            intent.putExtra(KEY_PAYMENT_INPUT_MODEL, inputModel)
            startActivity(intent)
        }
    }

    companion object {
        /**
         * The only public key, for the screens that open this one to mark an internal transfer.
         */
        const val KEY_SOURCE_INTERNAL_PAYMENT = "key_source_internal_payment"
        private const val KEY_ACCOUNT_FROM = "key_account_from"
        private const val KEY_ACCOUNT_TO = "key_account_to"
        private const val KEY_BENEFICIARY = "key_beneficiary"
        private const val KEY_PAYMENT_TYPE_ID = "key_payment_type_id"
        private const val KEY_PAYMENT_TYPE_ID_WITHOUT_BENEFICIARY = "key_payment_type_id_without_beneficiary"
        private const val KEY_PAYMENT_INPUT_MODEL = "key_payment_input_model"
        private const val SCREEN_NAME = "payment_details"
        /**
         * Compared case-insensitively against each payment type's category.
         */
        private const val INTERNAL_CATEGORY = "Internal_transfer"
        private const val PAYMENTS_TYPE = "payments"
        /**
         * These four names are attribute keys in the payment request body.
         */
        private const val FIELD_FROM = "from"
        private const val FIELD_TO = "to"
        private const val FIELD_FREQUENCY = "frequency"
        private const val FIELD_PAYMENT_TYPE_ID = "payment_type_id"
        private const val SOURCE_INTERNAL = "internal"
        private const val SOURCE_PAYMENT = "payment"
    }
}
