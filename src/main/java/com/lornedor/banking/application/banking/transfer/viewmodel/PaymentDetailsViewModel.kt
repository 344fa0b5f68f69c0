/*
 * Backs the payment details step of a transfer. It narrows source accounts and payment types for
 * internal or external transfers, builds localized titles and frequency choices, fetches
 * payment-type attributes, submits payment details through FinanceController and records analytics
 * events. Callers must assign the lateinit fields before calling lookup, filtering, title, id or
 * tracking methods, because those read them directly. Each request gets a new MutableLiveData
 * observed with the caller's LifecycleOwner, and a handler maps each Resource status onto
 * attributesLiveData or confirmationLiveData. Errors are also sent through SingleLiveEvent fields.
 */
package com.lornedor.banking.application.banking.transfer.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lornedor.banking.application.analytics.PaymentAnalyticsEventAction
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventName
import com.lornedor.banking.application.analytics.PaymentsAnalyticsCategory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transfer.inputmodel.CommonPaymentData
import com.lornedor.banking.application.banking.transfer.inputmodel.PaymentInputModel
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.filterOtherAccountsSameCurrency
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.hasMatchingPaymentType
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.hasOtherAccounts
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.matchesFilteredPayments
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesResponse
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesAttributes
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsRequest
import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.Resource

import org.koin.java.KoinJavaComponent

class PaymentDetailsViewModel : ViewModel() {

    /**
     * Built on first use, so it is only created once attributes are fetched or details are
     * submitted.
     */
    private val financeController by lazy { FinanceController() }
    private val analyticsController: AnalyticsController by KoinJavaComponent.inject(AnalyticsController::class.java)
    /**
     * Holds the data field of a loaded AttributesResponse. It is reset to null for any status that
     * is neither loaded nor an error.
     */
    val attributesLiveData = MutableLiveData<Any?>()

    val confirmationLiveData = MutableLiveData<Any?>()
    /**
     * Kept private and exposed read-only through attributesErrorEventLiveData.
     */
    private val attributesErrorEvent = SingleLiveEvent<Resource<*>>()
    val confirmationErrorEvent = SingleLiveEvent<Resource<*>>()
    var syncFlag: Boolean? = false
    var syncFlagDefault: Boolean? = false

    /**
     * Reading any of these lateinit fields before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var accountListFrom: List<Account>
    lateinit var firstSelectedAccount: Account
    lateinit var internalPaymentTypeList: Set<PaymentTypesData>
    lateinit var localPaymentTypes: List<PaymentTypesData>
    lateinit var internalPaymentIDs: Set<String?>
    /**
     * Localized once, when the view model is constructed.
     */
    val frequencyLabel = BankingLowcodeHelper.localizeText("payments_frequency_ONTM")

    /**
     * Returns the first account with this number, so any later duplicates are never found.
     */
    private fun findAccount(accountNo: String): Account? = accountListFrom.firstOrNull { it.accountNo == accountNo }

    /**
     * For an internal transfer, paymentTypeId is ignored. The account's first payment type whose
     * id is in internalPaymentIDs is looked up in internalPaymentTypeList. Otherwise the given id
     * is looked up in localPaymentTypes. The result is null if the account is missing, no internal
     * id matches, or the external id is null.
     */
    private fun findPaymentTypesData(accountNo: String, isInternalTransfer: Boolean, paymentTypeId: String?): PaymentTypesData? {
        return if (isInternalTransfer) {
            val account = findAccount(accountNo) ?: return null
            val internalPaymentTypeId = account.paymentTypes
                ?.firstOrNull { internalPaymentIDs.contains(it.id) }?.id ?: return null
            internalPaymentTypeList.firstOrNull { it.id == internalPaymentTypeId }
        } else {
            if (paymentTypeId == null) return null
            localPaymentTypes.firstOrNull { it.id == paymentTypeId }
        }
    }

    private fun resolveTitleKey(isInternalTransfer: Boolean): String =
        if (isInternalTransfer) "payments_details_title_internal_transfer"
        else "payments_details_title"

    /**
     * Keys are localized labels and values are the raw codes. For example, ["ONTM"] with prefix
     * "payments_frequency_" maps the localized "payments_frequency_ONTM" to "ONTM". If two codes
     * localize to the same label, the later one overwrites the earlier entry.
     */
    fun buildFrequencyMap(frequencies: List<String>, labelPrefix: String): Map<String?, String?> =
        frequencies.associate { value ->
            BankingLowcodeHelper.localizeText("$labelPrefix$value") to value
        }

    fun findPaymentTypeId(account: Account, paymentTypeIds: Set<String?>): String? =
        account.paymentTypes?.firstOrNull { paymentTypeIds.contains(it.id) }?.id

    /**
     * For internal transfers, only accounts with an internal payment type are kept. If a
     * destination is known, its filterOtherAccountsSameCurrency decides the result. When that
     * returns null, the code falls back to accounts that also pass hasOtherAccounts. For external
     * transfers, a null currency yields an empty list.
     */
    fun filterAccounts(accounts: List<Account>, isInternalTransfer: Boolean, currency: String?, accountTo: Account?): List<Account> {
        return if (isInternalTransfer) {
            val filtered = if (accountTo != null) {
                accountTo.filterOtherAccountsSameCurrency(accounts.filter { it.hasMatchingPaymentType(internalPaymentTypeList) })
                    ?: accounts.filter { it.hasMatchingPaymentType(internalPaymentTypeList) && it.hasOtherAccounts(accounts) }
            } else {
                accounts.filter { it.hasMatchingPaymentType(internalPaymentTypeList) && it.hasOtherAccounts(accounts) }
            }
            filtered
        } else {
            accounts.filter { currency != null && it.matchesFilteredPayments(localPaymentTypes, currency) }
        }
    }

    /**
     * A null account number short-circuits to null before any lookup happens.
     */
    fun findPaymentTypeAttributes(accountNo: String?, beneficiaryPaymentTypeId: String?, isInternalTransfer: Boolean): PaymentTypesAttributes? {
        if (accountNo == null) return null
        return findPaymentTypesData(accountNo, isInternalTransfer, beneficiaryPaymentTypeId)?.attributes
    }

    /**
     * The key is built from the payment type label, so a label "x" gives "x.make_transfer_header".
     */
    private fun resolveTransferHeader(isInternalTransfer: Boolean, accountNo: String?, beneficiaryPaymentTypeId: String?): String? =
        findPaymentTypeAttributes(accountNo, beneficiaryPaymentTypeId, isInternalTransfer)?.let { "${it.label}.make_transfer_header" }

    /**
     * If localizing the header returns the key itself, the text is treated as missing and the
     * default title key is localized instead. The default key is internal or general, depending on
     * the transfer kind. When no header exists, the default key is localized directly.
     */
    fun resolveTransferTitle(isInternalTransfer: Boolean, accountNo: String?, beneficiaryPaymentTypeId: String?): String {
        val header = resolveTransferHeader(isInternalTransfer, accountNo, beneficiaryPaymentTypeId)
        return BankingLowcodeHelper.localizeText(header ?: resolveTitleKey(isInternalTransfer))
            .takeIf { it != header }
            ?: BankingLowcodeHelper.localizeText(resolveTitleKey(isInternalTransfer))
    }

    /**
     * The internal path reads firstSelectedAccount, so that field must be assigned before this
     * call.
     */
    fun resolvePaymentTypeId(isInternalTransfer: Boolean, supportedPaymentTypeId: String?): String? =
        if (isInternalTransfer) findPaymentTypeId(firstSelectedAccount, internalPaymentIDs)
        else supportedPaymentTypeId

    /**
     * When sync is in progress, this returns the form component ids paired with the continue
     * button id. Otherwise it returns only the sync panel id, paired with null.
     */
    fun getSyncPanelIds(isSyncInProgress: Boolean): Pair<List<String>, List<String>?> =
        if (isSyncInProgress) listOf("from_to_component_default", "form-default") to listOf("continue_payment_button")
        else listOf("account-sync-in-progress-panel") to null

    private fun handleAttributesResponse(resource: Resource<*>) {
        when (resource.status) {
            // Cache and network results are both published. A null data payload leaves the current
            // value unchanged.
            Resource.STATUS.LOADED_FROM_CACHE, Resource.STATUS.LOADED_FROM_NETWORK -> {
                (resource.data as AttributesResponse?)?.let { attributesLiveData.value = it.data }
            }
            Resource.STATUS.OFFLINE_ERROR, Resource.STATUS.ERROR -> attributesErrorEvent.value = resource
            else -> {
                attributesLiveData.value = null
            }
        }
    }

    /**
     * Unlike the attributes handler, a cached result falls into the else branch and clears the
     * value. Errors emit the event and also clear the data.
     */
    fun onConfirmationResult(it: Resource<*>) {
        when (it.status) {
            Resource.STATUS.LOADED_FROM_NETWORK -> {
                val data = it.data
                confirmationLiveData.value = data
            }
            Resource.STATUS.OFFLINE_ERROR, Resource.STATUS.ERROR -> {
                confirmationErrorEvent.value = it
                confirmationLiveData.value = null
            }
            else -> {
                confirmationLiveData.value = null
            }
        }
    }

    /**
     * A new LiveData and observer are created for each call. The observer is attached before the
     * request, so results posted by the controller reach handleAttributesResponse while the owner
     * is active.
     */
    fun fetchPaymentAttributes(paymentTypeId: String, lifecycleOwner: LifecycleOwner) {
        val liveData = MutableLiveData<Resource<*>>()
        liveData.observe(lifecycleOwner) { handleAttributesResponse(it) }
        financeController.getPaymentAttributes(paymentTypeId, lifecycleOwner, liveData)
    }

    val attributesErrorEventLiveData: SingleLiveEvent<Resource<*>> get() = attributesErrorEvent

    /**
     * Amount falls back to an empty string. Currency falls back to firstSelectedAccount's
     * currency, and then to an empty string.
     */
    fun trackMakePaymentStep02(paymentTypeId: String?, payloadAttributes: HashMap<String, Any?>, currency: String?) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.MakePaymentStep02Name,
                category = PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.MakePayment),
                clickType = ClickType.SELECT,
                eventAction = PaymentAnalyticsEventAction.MakePayment,
                additionalProperties = mapOf(
                    "amount" to (payloadAttributes["amount"] ?: ""),
                    "currency" to (currency ?: firstSelectedAccount.currency).orEmpty(),
                    "payment_type_id" to paymentTypeId.orEmpty()
                )
            )
        )
    }

    /**
     * Same fallbacks as trackMakePaymentStep02, but under the move-money event, and without a
     * payment type id.
     */
    fun trackMoveMoneyStep02(payloadAttributes: HashMap<String, Any?>, currency: String?) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.MoveMoneyStep02,
                category = PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.MoveMoney),
                clickType = ClickType.SELECT,
                eventAction = PaymentAnalyticsEventAction.MoveMoney,
                additionalProperties = mapOf(
                    "amount" to (payloadAttributes["amount"] ?: ""),
                    "currency" to (currency ?: firstSelectedAccount.currency).orEmpty()
                )
            )
        )
    }

    fun createCommonPaymentData(listOfAttributes: ArrayList<Any>, paymentId: String, stageId: String, accountFrom: Account, currency: String, paymentData: PaymentData, paymentSource: String, paymentTypeId: String) =
        CommonPaymentData(listOfAttributes, paymentId, stageId, accountFrom, currency, paymentData, paymentSource, paymentTypeId)

    /**
     * Branch order decides the model. An internal transfer with a destination wins even if a
     * beneficiary is present, and P2P is checked before a general beneficiary. A beneficiary with
     * a non-null custom id falls through to TransferWithoutBeneficiary. For example, an internal
     * transfer with no accountTo and no beneficiary becomes TransferWithoutBeneficiary with an
     * empty custom id.
     */
    fun createPaymentInputModel(commonData: CommonPaymentData, accountTo: Account?, beneficiary: Beneficiary?, paymentTypeDataCategory: String?, frequency: String?, executionDate: String?, customPaymentTypeIdWithoutBeneficiary: String?, isInternalTransfer: Boolean): PaymentInputModel =
        when {
            isInternalTransfer && accountTo != null ->
                PaymentInputModel.InternalTransfer(accountTo = accountTo, frequency = frequency.orEmpty(), executionDate = executionDate.orEmpty(), common = commonData)
            beneficiary != null && paymentTypeDataCategory == "P2P" ->
                PaymentInputModel.P2PTransfer(common = commonData, beneficiary = beneficiary, paymentTypeDataCategory = paymentTypeDataCategory)
            beneficiary != null && customPaymentTypeIdWithoutBeneficiary == null ->
                PaymentInputModel.TransferWithBeneficiary(commonData, beneficiary, frequency.orEmpty(), executionDate.orEmpty())
            else ->
                PaymentInputModel.TransferWithoutBeneficiary(commonData, customPaymentTypeIdWithoutBeneficiary.orEmpty(), frequency.orEmpty(), executionDate.orEmpty())
        }

    /**
     * Follows the same pattern as fetchPaymentAttributes, with results routed to
     * onConfirmationResult. The possibly null paymentId is passed unchanged to the controller.
     */
    fun doPaymentConfirmation(lifecycleOwner: LifecycleOwner, payload: PaymentsDetailsRequest, paymentId: String?) {
        val liveData = MutableLiveData<Resource<*>>()
        liveData.observe(lifecycleOwner) { onConfirmationResult(it) }
        financeController.submitPaymentDetails(payload, lifecycleOwner, liveData, paymentId)
    }
}
