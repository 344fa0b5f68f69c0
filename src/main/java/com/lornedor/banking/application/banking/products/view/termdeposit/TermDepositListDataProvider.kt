/*
 * Supplies term-deposit rows, tabs and localized text to low-code list views. getRowsLiveData
 * records the row mappings and returns the shared LiveData. setTermDeposits replaces the deposits
 * and rebuilds the rows from the first mapping, whose field values choose what each row shows.
 * Mappings are read only during a rebuild, so new mappings take effect only at the next
 * setTermDeposits. Tabs come from the relation filter enum, and tab and row selections go to the
 * callbacks passed in.
 */
package com.lornedor.banking.application.banking.products.view.termdeposit

import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositsResponse
import com.lornedor.components.atoms.SBSTabLayout
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.KeyValue
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.SBSRowLargeDataProvider
import com.lornedor.foundation.lowcode.controller.TabsDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItem
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItemData

/**
 * The deposits passed here are not shown until setTermDeposits runs, because only rebuildItems
 * writes to the LiveData.
 */
class TermDepositListDataProvider(
    private var termDeposits: List<GetTermDepositsResponse>,
    private val termDepositItemClick: (RowLargeListItemData?) -> Unit,
    override val action: (String) -> Unit,
    private val fetchCurrencyIcon: (String?) -> Drawable?,
    private val rowLargeListItems: MutableLiveData<List<RowLargeListItem>> = MutableLiveData(),
    private var tabAction: ((SBSTabLayout.SBSTab) -> Unit)? = null,
    private val isFlagEnabled: Boolean? = false
) : SBSRowLargeDataProvider, ViewModelFactory.ScreenDataProvider, ObjectDataProvider, TabsDataProvider,
    ActionScreenDataProvider {

    /**
     * Parses server dates in yyyy-MM-dd form and is created on first use by formatDate.
     */
    private val sbsFoundationDate: SBSFoundationDate by lazy {
        SBSFoundationDate("yyyy-MM-dd")
    }

    // Stores the list of mapping configurations for row fields.
    private var mappings: List<SBSMapping>? = null

    override fun getRowsLiveData(mappings: List<SBSMapping>?): MutableLiveData<List<RowLargeListItem>> {
        // Store the provided mappings to be used in building list items.
        this.mappings = mappings
        // Return the live data object containing the list of row items.
        return rowLargeListItems
    }

    override fun getValue(key: String): String? {
        return BankingLowcodeHelper.localizeText(key)
    }

    override fun getRowSelectionCallback(): ((RowLargeListItemData?) -> Unit) {
        return termDepositItemClick
    }

    fun setTermDeposits(termDeposits: List<GetTermDepositsResponse>) {
        this.termDeposits = termDeposits
        rebuildItems()
    }

    /**
     * Rebuilds the list of row items based on the current `termDeposits` and `mappings` data.
     * This function maps each GetTermDepositsResponse object to a RowLargeListItemData,
     * wraps them in a RowLargeListItem, and sets the resulting list on the `rowLargeListItems` LiveData.
     */
    private fun rebuildItems() {
        // Maps the current list of term deposits into RowLargeListItemData objects using the configured mappings.
        val items = termDeposits.map { termDeposit ->
            buildItem(termDeposit, mapping = mappings?.firstOrNull(), isIconRequired = isFlagEnabled)
        }
        // The LiveData is updated with a single RowLargeListItem containing the list of generated row items.
        rowLargeListItems.value = listOf(RowLargeListItem(items = items))
    }

    /**
     * Mapping field slots are positional: 0 gives the title, 1 and 3 give the subtitle lines and 2
     * gives the bottom-right text. With no mapping, every slot key is null, so resolveValue
     * returns null and the row gets a null title, a null value and an empty subtitle.
     */
    private fun buildItem(
        termDeposit: GetTermDepositsResponse,
        mapping: SBSMapping?,
        isIconRequired: Boolean? = false // control icon rendering
    ): RowLargeListItemData {

        val primaryText = resolveValue(termDeposit, mapping?.fields?.getOrNull(0)?.value)
        val secondaryText = buildSubtitle(termDeposit, mapping?.fields)
        val valueText = resolveValue(termDeposit, mapping?.fields?.getOrNull(2)?.value)

        // isIconRequired is nullable, and null acts like false, which leaves the row without an
        // icon.
        val leadingIcon = when (isIconRequired) {
            true -> fetchCurrencyIcon(termDeposit.capitalAmountCurrency)
            else -> null
        }
        val identifier = termDeposit.id

        // Only the first alert is shown, and an alert whose type PanelType.fromName does not
        // recognise yields no panel.
        val infoPanel = termDeposit.alerts?.firstOrNull()?.let { alert ->
            val alertType = SBSInformationPanel.PanelType.fromName(alert.type) ?: return@let null
            // The alert text is looked up in the alerts section by the lowercased code, which is
            // empty when the code is null. The button title stays null when there is no action or
            // no title is found for it.
            RowLargeListItemData.InfoPanelAttributes(
                text = LocalizationUtils.getStringFromSection(
                    packageType = LowCodeController.PACKAGE.BANKING,
                    string = alert.code?.lowercase().orEmpty(),
                    list = "alerts"
                ),
                type = alertType,
                buttonText = alert.action?.let { RoutingActionIntent.findActionTitle(it)?.let { BankingLowcodeHelper.localizeText(it) } },
                buttonAction = alert.action

            )
        }

        return RowLargeListItemData(
            title = primaryText,
            subtitle = secondaryText,
            bottomRightText = valueText,
            iconDrawable = leadingIcon,
            identifier = identifier,
            metaData = null,
            infoPanel = infoPanel
        )
    }

    /**
     * Converts yyyy-MM-dd to dd MMM yyyy, and a null date gives an empty string.
     */
    private fun formatDate(serverSideDate: String?): String {
        return (serverSideDate?.let {
            sbsFoundationDate.format(serverSideDate, "dd MMM yyyy")
        } ?: "")
    }

    private fun resolveValue(
        termDeposit: GetTermDepositsResponse,
        key: String?
    ): String? {
        // Known keys pull data from the deposit. Any other non-null key is shown as literal text,
        // so a field value of "Balance" is displayed as Balance, and a null key gives null.
        return when (key) {

            TERM_DEPOSIT_PRODUCT_NAME ->
                termDeposit.customerProductName

            // The label and the date are joined by a space, so with a null endDate the text is the
            // label followed by that space.
            TERM_DEPOSIT_END_DATE ->
                BankingLowcodeHelper.localizeText("term_deposit_maturity_on") + " " + formatDate(termDeposit.endDate)

            TERM_DEPOSIT_CURRENT_BALANCE_VALUE ->
                termDeposit.getFormattedCurrentBalance()

            TERM_DEPOSIT_HOLDER_NAMES ->
                termDeposit.getHolderNamesText()

            else -> key // fallback to literal label
        }
    }

    /**
     * listOfNotNull drops slots that resolve to null. One present line gives no stray newline, and
     * none gives an empty string.
     */
    private fun buildSubtitle(
        termDeposit: GetTermDepositsResponse,
        fields: List<KeyValue>?
    ): String {
        // Field 1, then field 3 (holder names, only for joint or mandate deposits) when it has a value.
        return listOfNotNull(
            resolveValue(termDeposit, fields?.getOrNull(1)?.value),
            resolveValue(termDeposit, fields?.getOrNull(3)?.value)
        ).joinToString("\n")
    }

    override fun getTabs(): List<SBSTabLayout.SBSTab> {
        // Makes one tab per filter in declaration order, labelled by localizing the filter's key.
        // Only index 0 gets true as the second argument, and each tab carries its filter.
        return TermDepositRelationFilter.values().mapIndexed { index, filter ->
            SBSTabLayout.SBSTab(
                BankingLowcodeHelper.localizeText(filter.getValue()),
                index == 0,
                filter
            )
        }
    }

    /**
     * Null when no tabAction was supplied.
     */
    override fun getTabSelectionListener(): ((SBSTabLayout.SBSTab) -> Unit)? {
        return tabAction
    }

    /**
     * value is the localization key for the tab label, and relationType is not read in this file.
     */
    enum class TermDepositRelationFilter(private val value: String, val relationType: String) {
        MyTermDeposits("term_deposit_my_term_deposit", "HOLDER"),
        JointTermDeposits("term_deposit_joint", "CO_HOLDER"),
        OtherTermDeposits("term_deposit_other", "MANDATE");

        fun getValue(): String {
            return value
        }
    }

    /**
     * resolveValue compares mapping field values against these keys.
     */
    companion object {
        const val TERM_DEPOSIT_PRODUCT_NAME = "term_deposit.productName"
        const val TERM_DEPOSIT_END_DATE = "term_deposit.endDate"
        const val TERM_DEPOSIT_CURRENT_BALANCE_VALUE = "term_deposit.currentBalance.value"
        const val TERM_DEPOSIT_HOLDER_NAMES = "term_deposit.holderNames"
    }
}
