/*
 * Turns a list of letter of credit responses into rows for a large-row list. getRowsLiveData
 * rebuilds every row from the first mapping and writes them into a single shared LiveData. In each
 * mapping, field 0 supplies the title and field 1 supplies the bottom-right text. Each field value
 * is either a known key resolved against the item or literal text. Rows for items that allow
 * statements also carry a button that passes the row back through buttonClicked.
 */
package com.lornedor.banking.core.banking.letterofcredit.controller

import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.letterofcredit.api.networkentities.LetterOfCreditResponse
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.SBSRowLargeDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItem
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItemData

class LetterOfCreditListDataProvider(
    private val locListItems: List<LetterOfCreditResponse>,
    private val fetchCurrencyIcon: (String?) -> Drawable?,
    private val rowLargeListItems: MutableLiveData<List<RowLargeListItem>> = MutableLiveData(),
    private val buttonClicked: (RowLargeListItemData) -> Unit
) : SBSRowLargeDataProvider, ViewModelFactory.ScreenDataProvider, ObjectDataProvider {

     private fun buildRowItem(locItem: LetterOfCreditResponse,
                              mappings: SBSMapping?,
                              currencyIcon: Drawable?): RowLargeListItemData {

        // Missing mappings or fields leave the value null, and resolveMappedValue then returns
        // null as well.
        val rawLocTitle = mappings?.fields?.getOrNull(0)?.value
        val resolvedLocTitle = resolveMappedValue(locItem, rawLocTitle)
        val rawLocUsedAmount = mappings?.fields?.getOrNull(1)?.value
        val resolvedLocUsedAmount = resolveMappedValue(locItem, rawLocUsedAmount)
        val resolvedId: String? = locItem.partnerIdentifier

         // The button appears only when the item allows the VIEW_STATEMENT feature; otherwise
         // buttonAttributes is null.
         val viewStatementAttributes = if (locItem.hasAllowedProductFeature("VIEW_STATEMENT")) {
             val viewStatements = BankingLowcodeHelper.localizeText("letter_of_credit_view_statements")
             RowLargeListItemData.ButtonAttributes(buttonText = viewStatements,
                 buttonCallback = { (it as? RowLargeListItemData)?.let(buttonClicked) })
         } else null

        return RowLargeListItemData(
            title = resolvedLocTitle,
            subtitle = null,
            bottomRightText = resolvedLocUsedAmount,
            iconDrawable = currencyIcon,
            identifier = resolvedId,
            metaData = null,
            buttonAttributes = viewStatementAttributes
        )
    }

    private fun resolveMappedValue(locItem: LetterOfCreditResponse, rawValue: String?): String? {
        // Only two keys are resolved against the item; any other string, such as plain label text,
        // is shown exactly as it was configured.
        return when (rawValue) {
            "letter_of_credit.productName" -> locItem.productName
            "letter_of_credit.usedAmount.value" -> locItem.formattedUsedAmount
            else -> rawValue
        }
    }


    private fun updateRows(mappings: List<SBSMapping>?) {
        // Counts distinct currencies among the items. For example, EUR and EUR gives 1, so no
        // icons are fetched, while EUR and USD gives 2, so every row gets an icon.
        val currencyCount = locListItems.groupBy { it.currency }.size
        val shouldFetchIcons = currencyCount > 1

        val rowItems = locListItems.map { locItem ->
            val icon = if (shouldFetchIcons) fetchCurrencyIcon(locItem.usedAmount?.currency) else null
            // Only the first mapping in the list is used, and a null or empty list produces rows
            // with null title and amount.
            buildRowItem(locItem, mappings?.firstOrNull(), icon)
        }
        // All rows go into one RowLargeListItem. Assigning value calls LiveData's setValue, which
        // must happen on the main thread.
        rowLargeListItems.value = listOf(RowLargeListItem(items = rowItems))
    }

    override fun getValue(key: String): String? {
        return BankingLowcodeHelper.localizeText(key)
    }

    override fun getRowsLiveData(mappings: List<SBSMapping>?): MutableLiveData<List<RowLargeListItem>> {
        // The same LiveData instance is returned on every call, so each call replaces the rows
        // that earlier observers see.
        val liveData = rowLargeListItems
        updateRows(mappings)
        return liveData
    }

    /**
     * Tapping a row does nothing; the only interaction is the statement button.
     */
    override fun getRowSelectionCallback(): (RowLargeListItemData?) -> Unit = { }
}
