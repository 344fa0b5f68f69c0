/*
 * Backs the transaction detail screen from a TransactionHubViewModel: it derives the header
 * subtitle, status, amount and description, offers the menu only for debits, and exposes the
 * sticky button actions and detail-list callbacks passed in. Screen details come from
 * EntitiesScreenDetailsProvider over the same transaction.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.lowcode.custom.extensibility.EntitiesScreenDetailsProvider
import com.lornedor.banking.application.banking.transaction.view.transaction.detail.TransactionHeaderDetailDataProvider
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.MenuDataProvider
import com.lornedor.foundation.lowcode.controller.MenuItem
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class TransactionDetailScreenDataProvider(
    private val transaction: TransactionHubViewModel,
    override val objectDataProvider: ObjectDataProvider?,
    override val iconClicked: ((Any?) -> Any?)?,
    override val bottomLabelClicked: (() -> Any?)?,
    private val itemClick: (Any?) -> Any?,
    override val detailListException: Exception? = null,
    override val itemClicked: ((Any?) -> Any?)? = null,
    override val topButtonAction: (Any?) -> Any?,
    override val bottomButtonAction: ((Any?) -> Any?)? = null
) : ScreenDataProvider, BankingDetailsDataProvider, TransactionHeaderDetailDataProvider,
    MenuDataProvider, StickyButtonActionDataProvider, ScreenDetailsProvider {

    override fun isMenuEnabled(): Boolean = true

    override fun filterMenuItems(items: List<MenuItem>): List<MenuItem>? {
        // isDebit is nullable; both null and false give an empty menu, so credits and an unknown
        // direction get no items.
        return if (transaction.isDebit == true) {
            items
        } else {
            emptyList()
        }
    }

    override fun getMenuItems(): List<MenuItem>? = null

    /**
     * Rebuilt on each read.
     */
    override val details: Map<String, Any>
        get() = EntitiesScreenDetailsProvider(transaction = transaction).details

    override fun getMenuAction(): ActionCallback = itemClick

    /**
     * Booked wins over reserved: a booked transaction uses getDate, a reserved one its value date,
     * anything else gives a null subtitle; the pattern gives weekday, day, abbreviated month, year
     * and 24-hour time.
     */
    override fun getSubtitle(): String? = when {
            transaction.isBooked -> transaction.getDate()
            transaction.isReserved -> transaction.getValueDate()
            else -> null
        }?.let { date ->
            SBSFoundationDate().formatDate(date.time, "E, d MMM yyyy, HH:mm")
        }

    override fun getStatus(): String {
            // The lowercased currency is looked up in the transaction_types context; a null
            // currency gives an empty string.
            return transaction.currency?.lowercase()
                ?.let { BankingLowcodeHelper.localizeWithContext(it, "transaction_types") } ?: ""
        }

    /**
     * The flag is true only when isDebit is true; a null amount text becomes empty.
     */
    override fun getAmountAndSign(): Pair<String, Boolean> =
        Pair(transaction.amountText.orEmpty(), transaction.isDebit == true)

    override fun getDescription(): String = transaction.reference ?: ""

}
