package com.lornedor.banking.core.banking.payees.controller

import com.google.gson.Gson
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.PaymentTypes
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesData
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.PanelButtonProps
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.FilterableListDataProvider

/**
 * Supplies the payee list screen and decides which panel buttons it shows. Filtering also updates
 * the two add-payee flags, so read them only after applyFilter has run.
 */
class PayeeListScreenDataProvider(
    val beneficiaries: List<Beneficiary>?,
    private val recentBeneficiaries: List<Beneficiary>?,
    val accounts: List<Account>,
    private val paymentTypes: List<PaymentTypesData>?,
    override val action: (String) -> Unit,
    private val listener: (Beneficiary) -> Unit,
    val refreshView: () -> Unit,
    val performSearch: () -> Unit,
    val manageAccount: Account?,
    private val internalPaymentTypes: Set<PaymentTypesData>,
    private val addPayeePaymentTypes: List<PaymentTypesData>?,
    var isSupportsAddPayeeOrInternalTransfer: Boolean,
    var isSupportsAddPayee: Boolean,
    val onTapAddAccount: () -> Unit
) : FilterableListDataProvider, PayeeListDataProvider, ActionScreenDataProvider {

    /**
     * Check if an action should be shown based on its identifier.
     */
    private fun isActionSupported(panelButtonProps: PanelButtonProps): Boolean {
        // When a managed account is given, only that account is checked; otherwise every account
        // is.
        val managedAccountAsList = manageAccount?.let { listOf(it) }
        val accountsList: List<Account> = managedAccountAsList ?: accounts
        return when (panelButtonProps.action) {
            RoutingActionIntent.ACTION.INTERNAL_TRANSFER.actionName -> {
                val (_, accountsListPair) = partitionInternalAccounts(internalPaymentTypes, accountsList)
                val hasMatchingInternalAccounts = hasMatchingInternalAccount(accountsListPair)
                // This flag only ever goes from false to true here, so one supporting button keeps
                // it set for later buttons.
                isSupportsAddPayeeOrInternalTransfer =
                    isSupportsAddPayeeOrInternalTransfer || hasMatchingInternalAccounts
                hasMatchingInternalAccounts
            }

            RoutingActionIntent.ACTION.SEND_MONEY.actionName -> {
                val hasAddPayeeSupport = hasAddPayeeSupportAccounts(accountsList)
                isSupportsAddPayeeOrInternalTransfer = isSupportsAddPayeeOrInternalTransfer || hasAddPayeeSupport
                val addPayeeSupportedPaymentTypes =
                    accountsList.let { collectPaymentTypesForAccounts(it, addPayeePaymentTypes ?: emptyList()) }
                // Unlike the flag above, this is overwritten by each send-money button, so the
                // last one decides.
                isSupportsAddPayee = hasNonAddPayeeType(addPayeeSupportedPaymentTypes)
                hasAddPayeeSupport
            }

            else -> true
        }
    }

    // exclude payment type that support managed payment flows
    private fun hasNonAddPayeeType(paymentTypes: List<PaymentTypesData>): Boolean {
        // An empty list yields false, and a type with null attributes counts as having no managed
        // flow.
        return paymentTypes.any { addPayeePaymentTypesData ->
            addPayeePaymentTypesData.attributes?.hasManagePaymentsFlow() != true
        }
    }

    private fun collectPaymentTypesForAccounts(
        accounts: List<Account>,
        paymentTypes: List<PaymentTypesData>
    ): List<PaymentTypesData> {
        return accounts.flatMap { account -> filterPaymentTypesForAccount(account, paymentTypes) }
    }

    private fun filterPaymentTypesForAccount(
        account: Account,
        paymentTypes: List<PaymentTypesData>
    ): List<PaymentTypesData> {
        // A type is kept only if the account lists the same id and the type's network currency
        // equals the account currency, so a EUR type on a GBP account is dropped.
        return paymentTypes.filter { paymentType ->
            account.paymentTypes?.any { accountPaymentType ->
                paymentType.id == accountPaymentType.id &&
                        paymentType.attributes?.networkCurrency == account.currency
            } == true
        }
    }

    private fun partitionInternalAccounts(
        internalPaymentTypes: Set<PaymentTypesData>,
        accountsList: List<Account>
    ): Pair<Boolean, List<Account>> {
        // The first value is always true; callers read only the list.
        return Pair(
            true,
            accountsList.filter { account ->
                with(AccountExtensions) { account.hasMatchingPaymentType(internalPaymentTypes) }
            }
        )
    }

    private fun hasMatchingInternalAccount(internalPaymentSupportAccounts: List<Account>?): Boolean {
        // True when a supporting account has another entry in the full accounts list with a
        // different number and the same currency, such as two EUR accounts.
        return internalPaymentSupportAccounts?.any { selectedPaymentAccount ->
            accounts.any { account ->
                account.accountNo != selectedPaymentAccount.accountNo &&
                        account.currency == selectedPaymentAccount.currency
            }
        } == true
    }

    /**
     * Check if any account in the list supports add payee
     */
    private fun hasAddPayeeSupportAccounts(addPayeeSupportAccounts: List<Account>?): Boolean {
        val addPayeeSupportedPaymentTypes =
            addPayeeSupportAccounts?.let { collectPaymentTypesForAccounts(it, addPayeePaymentTypes ?: emptyList()) }
        // Null input, an empty list or no matching types all mean no add-payee support.
        return !addPayeeSupportedPaymentTypes.isNullOrEmpty()
    }

    /**
     * Filters a list of SBSDesignElementDTO objects based on defined rules.
     *
     * This method converts each item in the input list to a PanelButtonProps object using Gson,
     * and retains only those items whose action is supported.
     *
     * @param input The list of SBSDesignElementDTO objects to be filtered.
     * @return A filtered list of SBSDesignElementDTO objects that meet the specified criteria.
     */
    override fun <T> applyFilter(input: List<T>): List<T> {
        // Props are parsed again for each element, and the flags change in list order. Entries
        // that are not design elements are kept.
        return input
            .filter { entry ->
                val sbsDesignElementDTO = entry as? SBSDesignElementDTO ?: return@filter true
                val panelButtonProps = Gson().fromJson(sbsDesignElementDTO.props, PanelButtonProps::class.java)
                isActionSupported(panelButtonProps)
            }
    }

    /**
     * Only the recent beneficiaries are returned, not the full beneficiaries list.
     */
    override val payees: List<Beneficiary>?
        get() = recentBeneficiaries

    override val isFiltering: Boolean
        get() = true

    override val payeeAction: (Beneficiary) -> Unit
        get() = listener
}
