/*
 * Backs a payee-selection screen. It fetches payment types and accounts, publishes the results
 * through LiveData and one-shot events, and filters payment types and beneficiaries down to those
 * an account can pay in its own currency. fetchPaymentTypes sends a loaded response to
 * paymentTypesLiveData and sends failures to errorEvent. fetchAllAccounts posts network-loaded
 * results to accountEvents and any other outcome to accountsResource. The filter and navigation
 * helpers use only their arguments, and paymentTypesResponse is a plain holder that callers set
 * and read.
 */
package com.lornedor.banking.application.banking.payees.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventAction
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventName
import com.lornedor.banking.application.analytics.PaymentsAnalyticsCategory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.controller.fetchAllAccounts
import com.lornedor.banking.core.banking.accounts.entities.FetchedAccountsResult
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesResponse
import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.data.observeWithCallbacks
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.util.Locale

/**
 * ioDispatcher defaults to Dispatchers.IO, and fetchAllAccounts runs its request on it, so tests
 * can pass another dispatcher.
 */
class SelectPayeeViewModel(
    private val accountController: AccountController,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    /**
     * The JvmName annotations rename the property's JVM getter and setter so they don't clash with
     * the explicit getPaymentTypesResponse and setPaymentTypesResponse methods below, which have
     * the same JVM signatures.
     */
    @get:JvmName("paymentTypesResponseValue") @set:JvmName("paymentTypesResponseValue")
    var paymentTypesResponse: PaymentTypesResponse? = null

    /**
     * Created lazily, so no FinanceController exists until the first fetchPaymentTypes call.
     */
    private val financeController: FinanceController by lazy {
        FinanceController()
    }

    /**
     * Receives results only when the accounts came from the network, each wrapped in an Event.
     */
    private val accountEvents = MutableLiveData<Event<FetchedAccountsResult>>()

    private var paymentTypesLiveData = MutableLiveData<PaymentTypesResponse?>()
    /**
     * Holds the whole failed Resource, not just a message, so observers can inspect its status.
     */
    private var errorEvent = SingleLiveEvent<Resource<PaymentTypesResponse>?>()
    private var accountsResource = SingleLiveEvent<Resource<FetchedAccountsResult>>()

    /**
     * Koin resolves this lazily on the first tracking call, so AnalyticsController must be
     * registered by then.
     */
    private val analyticsController: AnalyticsController by KoinJavaComponent.inject(AnalyticsController::class.java)

    fun getCurrentAccount() = accountController.getAccount()

    fun getAccountsResource() = accountsResource

    fun getErrorEvent() = errorEvent

    // Keeps the non internal-transfer payment types that at least one account supports in its currency
    fun filterPaymentTypes(
        managedAccount: Account?,
        accounts: List<Account>,
        paymentTypesResponse: PaymentTypesResponse?
    ): List<PaymentTypesData>? {
        // A non-null managed account replaces the whole list, so only that account's payment types
        // and currency count.
        val accountsToTake = managedAccount?.let { listOf(it) } ?: accounts
        // Returns null when the response or its data is null. An account whose paymentTypes is
        // null never matches. For example, an EUR account listing id "7" keeps type "7" when its
        // networkCurrency is EUR and drops it when it is USD.
        return (paymentTypesResponse?.data?.filter { paymentTypeResponse ->
                paymentTypeResponse.attributes?.category != "Internal_transfer" &&
                        accountsToTake.any { account ->
                            account.paymentTypes?.any {
                                it.id == paymentTypeResponse.id && account.currency ==
                                        paymentTypeResponse.attributes?.networkCurrency
                            } == true
                        }
            })
    }

    /**
     * True gives the button group and payee list panel ids, and false gives only the
     * sync-in-progress panel id.
     */
    fun getRefreshPanelIds(showRefreshPanel: Boolean): List<String> {
        return if (showRefreshPanel) {
            listOf("panel-button-group-default", "payee-list-default")
        } else {
            listOf("account-sync-in-progress-panel")
        }
    }

    /**
     * Keeps exactly the entries that filterPaymentTypes excludes by category and returns them as a
     * mutable set.
     */
    fun filterInternalTransferData(paymentTypeData: List<PaymentTypesData>) =
        paymentTypeData.filter { it.attributes?.category == "Internal_transfer" }
            .toCollection(mutableSetOf())

    fun getAccountEvents() = accountEvents

    fun buildNavigationElements(
        paymentsTypesData: List<PaymentTypesData>?
    ): List<SBSNavigationElementDTO> {
        val navigationElements = mutableListOf<SBSNavigationElementDTO>()
        // A null list yields an empty result. Missing label, description, id and icon become empty
        // strings, each id fills both identifier and actionType, and each category fills both
        // headerVariant and reference.
        paymentsTypesData?.forEach {
            navigationElements.add(
                SBSNavigationElementDTO(
                    title = BankingLowcodeHelper.localizeText(
                        it.attributes?.label ?: ""
                    ),
                    subTitle = BankingLowcodeHelper.localizeText(
                        it.attributes?.description ?: ""
                    ),
                    navigationType = "navigation_menu",
                    identifier = it.id ?: "",
                    icon = it.attributes?.icon ?: "",
                    headerVariant = it.attributes?.category,
                    reference = it.attributes?.category,
                    actionType = it.id ?: ""
                )
            )
        }
        return navigationElements
    }

    /**
     * Unlike filterInternalTransferData, this returns the ids themselves and drops null or empty
     * ones. Duplicate ids collapse to one entry in the set.
     */
    fun getInternalTransferIds(paymentTypeData: List<PaymentTypesData>) =
        paymentTypeData.filter { it.attributes?.category == "Internal_transfer" }
            .filter { it.id?.isNotEmpty() == true }.mapNotNull {
                it.id
            }.toCollection(mutableSetOf())

    fun fetchPaymentTypes(
        lifecycleOwner: LifecycleOwner,
        fromFutureTransfer: Boolean? = null,
        tag: String? = null,
    ) {
        // A fresh LiveData per call means each call adds a new observer bound to lifecycleOwner.
        val result = MutableLiveData<Resource<PaymentTypesResponse>>()

        // The observer is attached before the request starts. Offline and generic errors are
        // handled the same way: the types are cleared and the failed resource is copied into
        // errorEvent.
        result.observeWithCallbacks(lifecycleOwner, onLoaded = {
            paymentTypesLiveData.value = it
        }, onOfflineError = {
            paymentTypesLiveData.value = null
            errorEvent.value = result.value
        }, onGenericError = {
            paymentTypesLiveData.value = null
            errorEvent.value = result.value
        })

        // The cast widens the result to the star-projected type the controller accepts, and the
        // object observed above stays the same.
        financeController.getPaymentTypes(lifecycleOwner, result as MutableLiveData<Resource<*>>, tag, fromFutureTransfer)
    }

    fun getPaymentTypesLiveData() = paymentTypesLiveData

    fun getPaymentTypesResponse() = this.paymentTypesResponse

    /**
     * True only for exactly one entry; a null or empty list gives false.
     */
    fun isSinglePaymentType(paymentsTypesData: List<PaymentTypesData>?) =
        paymentsTypesData?.size == 1

    fun setPaymentTypesResponse(paymentTypesResponse: PaymentTypesResponse?) {
        this.paymentTypesResponse = paymentTypesResponse
    }

    fun trackMoveMoneyStep01() {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.MoveMoneyStep01,
                category = PaymentsAnalyticsCategory(
                    PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.MoveMoney
                ),
                clickType = ClickType.SELECT,
                eventAction = PaymentAnalyticsEventAction.MoveMoney
            )
        )
    }

    fun trackSendMoneyStep01() {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.SendMoneyStep01,
                category = PaymentsAnalyticsCategory(
                    PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.SendMoney
                ),
                clickType = ClickType.SELECT,
                eventAction = PaymentAnalyticsEventAction.SendMoney
            )
        )
    }

    fun trackSendMoneyStep02(paymentType: PaymentTypesData?) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.SendMoneyStep02,
                category = PaymentsAnalyticsCategory(
                    PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.SendMoney
                ),
                clickType = ClickType.SELECT,
                eventAction = PaymentAnalyticsEventAction.SelectPaymentType,
                additionalProperties = mapOf(
                    "payment_type" to paymentType?.attributes?.code.orEmpty(),
                    "payment_type_id" to paymentType?.id.orEmpty()
                )
            )
        )
    }

    fun fetchAllAccounts(paymentID: String?, accountState: AccountExtensions.AccountStateType?) {
        viewModelScope.launch(ioDispatcher) {
            // Resolves to the imported fetchAllAccounts, because this method's own signature
            // cannot take an array.
            val resource = fetchAllAccounts(
                paymentID, accountState?.let {
                    // The state name is lowercased with the default locale and passed as a
                    // one-element array; a null state passes null.
                    arrayOf(accountState.name.lowercase(Locale.getDefault()))
                }
            )
            // postValue is used because this code runs on ioDispatcher, not the main thread.
            if (resource.status == Resource.STATUS.LOADED_FROM_NETWORK) {
                accountEvents.postValue(Event(resource.data))
            } else {
                accountsResource.postValue(resource)
            }
        }
    }

    fun filterBeneficiaries(
        managedAccount: Account?, accounts: List<Account>, beneficiaries: List<Beneficiary>
    ): List<Beneficiary> {
        // A managed account takes precedence, and the full account list is used only when it is
        // null.
        return managedAccount?.let {
            filterBeneficiariesByManagedAccount(it, beneficiaries)
        } ?: filterBeneficiariesByAccounts(accounts, beneficiaries)
    }

    fun filterBeneficiariesByPaymentType(
        managedAccount: Account?,
        accounts: List<Account>,
        beneficiaries: List<Beneficiary>,
        paymentTypeId: String?
    ): List<Beneficiary> {
        // A null paymentTypeId skips the id filter and returns the currency-filtered list
        // unchanged.
        return filterBeneficiaries(managedAccount, accounts, beneficiaries).let { list ->
            paymentTypeId?.let {
                list.filter { beneficiary ->
                    beneficiary.attributes.paymentTypeId == paymentTypeId
                }
            } ?: list
        }
    }

    /**
     * A beneficiary stays when any account lists its payment type id and holds the beneficiary's
     * network currency. Accounts whose paymentTypes is null never match.
     */
    private fun filterBeneficiariesByAccounts(
        accounts: List<Account>,
        beneficiaries: List<Beneficiary>
    ) =
        beneficiaries.filter { beneficiary ->
            accounts.any { account ->
                account.paymentTypes?.any {
                    it.id == beneficiary.attributes.paymentTypeId &&
                            account.currency ==
                            beneficiary.paymentTypeAttributes.networkCurrency
                } == true
            }
        }

    /**
     * Applies the same rule as filterBeneficiariesByAccounts, but to the single managed account.
     */
    private fun filterBeneficiariesByManagedAccount(
        managedAccount: Account, beneficiaries: List<Beneficiary>
    ) = beneficiaries.filter { beneficiary ->
        managedAccount.let { account ->
            account.paymentTypes?.any {
                it.id == beneficiary.attributes.paymentTypeId && account.currency ==
                        beneficiary.paymentTypeAttributes.networkCurrency
            } == true
        }
    }

    companion object
}
