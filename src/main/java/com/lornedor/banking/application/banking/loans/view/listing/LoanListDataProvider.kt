/*
 * Supplies the low-code loan list screen with rows, tabs, an info panel flag and callbacks. The
 * screen first calls getRowsLiveData, which stores the field mappings. Each later setLoans call
 * rebuilds one row per loan through the first mapping and posts all rows as a single group to the
 * shared LiveData. Row text is resolved by an inner ObjectDataProvider that maps known loan keys
 * to formatted strings. Loans passed to the constructor are not published until setLoans runs.
 */
package com.lornedor.banking.application.banking.loans.view.listing

import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.loans.entities.Loan
import com.lornedor.components.atoms.SBSTabLayout
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.KeyValue
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.InfoPanelDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.SBSRowLargeDataProvider
import com.lornedor.foundation.lowcode.controller.TabsDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItem
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItemData

class LoanListDataProvider(
    private var loans: List<Loan>,
    private val onLoanItemSelected: (RowLargeListItemData) -> Unit,
    private val getCurrencyIcon: (String) -> Drawable,
    override val action: (String) -> Unit,
    private var tabAction: ((SBSTabLayout.SBSTab) -> Unit)?,
    private val isFlagEnabled: Boolean?
) : SBSRowLargeDataProvider, ViewModelFactory.ScreenDataProvider, InfoPanelDataProvider, TabsDataProvider,
    ActionScreenDataProvider {
    private val liveData: MutableLiveData<List<RowLargeListItem>> = MutableLiveData()
    /**
     * This stays null until getRowsLiveData runs, so rows built before that resolve every field
     * with a null key.
     */
    private var mappings: List<SBSMapping>? = null

    override fun getTabSelectionListener(): ((SBSTabLayout.SBSTab) -> Unit)? {
        return tabAction
    }

    override fun getRowsLiveData(mappings: List<SBSMapping>?): MutableLiveData<List<RowLargeListItem>> {
        this.mappings = mappings
        return liveData
    }

    override fun getRowSelectionCallback(): (RowLargeListItemData) -> Unit {
        return onLoanItemSelected
    }

    override fun getInfoText(infoText: String, identifier: String?): String {
        return infoText
    }

    /**
     * Returns three tabs in borrower, co-borrower, mandate order, and only the borrower tab is
     * built with its flag set to true.
     */
    override fun getTabs(): List<SBSTabLayout.SBSTab> {
        val borrowerTab =
            SBSTabLayout.SBSTab(
                BankingLowcodeHelper.localizeText(Loan.LoanRelationType.BORROWER.translationKey),
                true,
                Loan.LoanRelationType.BORROWER
            )
        val coBorrowerTab = SBSTabLayout.SBSTab(
            BankingLowcodeHelper.localizeText(Loan.LoanRelationType.CO_BORROWER.translationKey),
            false,
            Loan.LoanRelationType.CO_BORROWER
        )
        val mandateTab =
            SBSTabLayout.SBSTab(
                BankingLowcodeHelper.localizeText(Loan.LoanRelationType.MANDATE.translationKey),
                false,
                Loan.LoanRelationType.MANDATE
            )
        return listOf(borrowerTab, coBorrowerTab, mandateTab)
    }

    override fun isPanelVisible(): Boolean {
        return true
    }

    fun setLoans(loans: List<Loan>) {
        this.loans = loans
        publishItems()
    }

    private fun publishItems() {
        val items = ArrayList<RowLargeListItemData>(loans.size)
        loans.forEach { loan ->
            items.add(buildListItem(loan, mappings?.firstOrNull(), isFlagEnabled))
        }
        // All rows go into one RowLargeListItem with no header values.
        liveData.value = listOf(RowLargeListItem(null, null, items))
    }

    /**
     * Mapping fields are read by position: 0 is the title, 1 the repayment line, 2 the contract
     * number, 3 the amount and 4 the borrower detail. A missing position gives resolveValue a null
     * field.
     */
    private fun buildListItem(loan: Loan, mapping: SBSMapping?, isFlagEnabled: Boolean?): RowLargeListItemData {
        val provider = DataProvider(LowCodeController.PACKAGE.BANKING, LoanDataProvider(loan))

        val repaymentDuration = valueForRepayment(loan, provider, mapping?.fields?.getOrNull(1))
        val borrowerDetail = valueForBorrowerRole(loan, provider, mapping?.fields?.getOrNull(4))
        // The subtitle joins the repayment and borrower lines with a newline and skips nulls. For
        // example, a borrower loan with no upcoming repayment yields an empty string, which
        // becomes a null subtitle below.
        val repaid = listOfNotNull(repaymentDuration, borrowerDetail).joinToString("\n")

        val title = provider.resolveValue(
            mapping?.fields?.getOrNull(0)
        )

        val contractNumber = provider.resolveValue(
            mapping?.fields?.getOrNull(2)
        )

        val amount = provider.resolveValue(
            mapping?.fields?.getOrNull(3)
        )

        // The currency icon is shown only when isFlagEnabled is exactly true, so a null flag
        // counts as off. Only the first alert is considered, and it produces an info panel only
        // when its type maps to a panel type. Its text comes from the alerts section keyed by the
        // lowercased code, and it gets a button title only when the alert action has a known
        // routing title.
        return RowLargeListItemData(
            title,
            repaid.ifBlank { null },
            amount,
            if (isFlagEnabled == true) getCurrencyIcon(loan.currency) else null,
            loan.id,
            contractNumber,
            loan.alerts?.firstOrNull()?.let { alert ->
                SBSInformationPanel.PanelType.fromName(alert.type)?.let { panelType ->
                    RowLargeListItemData.InfoPanelAttributes(
                        LocalizationUtils.getStringFromSection(
                            LowCodeController.PACKAGE.BANKING,
                            alert.code.lowercase(),
                            "alerts"
                        ),
                        panelType,
                        alert.action
                            ?.let { alertAction -> RoutingActionIntent.findActionTitle(alertAction) }
                            ?.let { actionTitle ->
                                BankingLowcodeHelper.localizeText(
                                    actionTitle
                                )
                            },
                        alert.action
                    )
                }
            }
        )
    }

    /**
     * Formats a textual amount with its currency symbol through the Amount builder.
     */
    private fun formatLocalizedAmount(amount: String, currency: String?): String {
        return Amount.Builder()
            .setAmountFromText(amount)
            .setCurrency(currency)
            .build()
            .formatWithSymbol()
    }

    /**
     * The repayment line appears only when a next repayment amount above zero and a non-empty due
     * date both exist, so a zero amount or a missing date hides it.
     */
    private fun valueForRepayment(loan: Loan, provider: DataProvider, field: KeyValue?): String? {
        return if (loan.nextRepaymentAmount?.value != null &&
            loan.nextRepaymentAmount.value > 0.0 &&
            !loan.nextRepaymentDate.isNullOrEmpty()
        ) {
            provider.resolveValue(field)
        } else {
            null
        }
    }

    /**
     * Only relation types containing CO_BORROWER or MANDATE, ignoring case, get a borrower line,
     * so a plain BORROWER relation returns null.
     */
    private fun valueForBorrowerRole(loan: Loan, provider: DataProvider, field: KeyValue?): String? {
        if (!loan.relationType.contains("CO_BORROWER", ignoreCase = true) &&
            !loan.relationType.contains("MANDATE", ignoreCase = true)
        ) {
            return null
        }
        return provider.resolveValue(field)
    }

    /**
     * Declared inner so it can call the outer formatLocalizedAmount, and it resolves the keys
     * named in mappings for a single loan.
     */
    inner class LoanDataProvider(
        private val currentLoan: Loan
    ) : ObjectDataProvider {
        /**
         * Amount keys are formatted with the loan currency, the date and borrower keys fall back
         * to an empty string when unset, and any unknown key yields an empty string.
         */
        override fun getValue(key: String): String {
            when (key) {
                "loan.contractAmount.value" -> return formatLocalizedAmount(
                    currentLoan.contractAmount.value.toString(),
                    currentLoan.currency
                )

                "loan.nextRepaymentAmount.value" -> return formatLocalizedAmount(
                    currentLoan.nextRepaymentAmount?.value.toString(),
                    currentLoan.currency
                )

                "loan.customerProductName" -> return currentLoan.customerProductName

                "loan.borrowers" -> return currentLoan.formattedBorrowers.orEmpty()

                "loan.nextRepaymentDate" -> return currentLoan.repaymentDueLabel.orEmpty()

                else -> return ""
            }
        }
    }

}
