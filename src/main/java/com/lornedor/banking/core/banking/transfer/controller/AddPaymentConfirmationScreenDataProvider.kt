package com.lornedor.banking.core.banking.transfer.controller

import androidx.fragment.app.FragmentManager
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.BankingDetailsDataProvider
import com.lornedor.banking.core.banking.accounts.controller.FromToPanelDataProvider
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * Hands already-prepared accounts, beneficiary, fragment manager and callbacks to the add-payment
 * confirmation screen through four provider interfaces. Every getter returns a constructor value
 * unchanged, so nothing is computed, copied or validated here. The getter names do not match the
 * parameter names one for one: getFromAccount returns accountTo, getToAccount returns accountFrom,
 * getToAccounts returns fromAccounts, getDebitFlag returns showChevron and getTitle returns
 * paymentTypeIdWithoutBeneficiary. Only detailListException and itemClicked have defaults, both
 * null.
 */
class AddPaymentConfirmationScreenDataProvider(override val objectDataProvider: ObjectDataProvider?,
                                               override val iconClicked: ((Any?) -> Unit)?,
                                               override val bottomLabelClicked: (() -> Unit)?,
                                               override val action: (String) -> Unit,
                                               private val fromAccounts: MutableList<Account>,
                                               private val accountList: MutableList<Account>?,
                                               private val accountTo: Account?,
                                               private val accountFrom: Account,
                                               private val beneficiary: Beneficiary?,
                                               private val showChevron: Boolean?,
                                               private val paymentTypeIdWithoutBeneficiary: String?,
                                               private val supportFragmentManager: FragmentManager,
                                               override val detailListException: Exception? = null,
                                               override val itemClicked: ((Any?) -> Unit)? = null)
    : ViewModelFactory.ScreenDataProvider,
        BankingDetailsDataProvider,
        ActionScreenDataProvider,
        FromToPanelDataProvider
{
    // Returns the same list object the caller passed in, or null.
    override fun getAccountList(): List<Account>? = accountList

    override fun getBeneficiary(): Beneficiary? = beneficiary

    override fun getFragmentManager(): FragmentManager = supportFragmentManager

    // Passes showChevron through unchanged, null included.
    override fun getDebitFlag(): Boolean? {
            return showChevron
        }

    // Null when no payment type id was supplied.
    override fun getTitle(): String? {
        return paymentTypeIdWithoutBeneficiary
    }

    // As PaymentDetailsScreenDataProvider: the from/to panel shows this one on its "to" side.
    // Null when no destination account was supplied.
    override fun getFromAccount(): Account? {
        return accountTo
    }

    // The panel's "from" side; never null here.
    override fun getToAccount(): Account? {
        return accountFrom
    }

    // Returns the mutable fromAccounts list itself, so changes made through this getter or by the
    // constructor's caller are seen by both.
    override fun getToAccounts(): MutableList<Account> {
        return fromAccounts
    }
}
