package com.lornedor.banking.application.banking.account.view.homecard.accountslist

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.banking.application.banking.account.view.homecard.AccountCardView
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.entities.lowcode.AccountListProps
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.KeyValue
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType

/**
 * Rows of the account list, one AccountCardView per account, styled by the props' item template.
 * The shown accounts are read through supplier, so the caller's list and this adapter stay the
 * same list; a tap hands the account to onClick. In widget mode at most max rows are shown.
 */
internal class AccountsListAdapter(
    private val filtered: MutableList<Account>,
    private val props: AccountListProps,
    private val accounts: List<Account>,
    private val onClick: (Account) -> Unit,
    private val showFlag: Boolean,
    private val supplier: () -> List<Account>
) : RecyclerView.Adapter<AccountsListAdapter.AccountViewHolder>() {

    class AccountViewHolder(val card: AccountCardView) : RecyclerView.ViewHolder(card)

    /** The card rows: product name, IBAN, available balance and holders. */
    private val rowMappings = listOf(
        SBSMapping(
            ROW_MAPPING_TYPE,
            listOf(
                KeyValue(ValueType.API_FIELD, "accounts.accounts.customer_product_name"),
                KeyValue(ValueType.API_FIELD, "accounts.accounts.iban"),
                KeyValue(ValueType.API_FIELD, "accounts.accounts.balance_available"),
                KeyValue(ValueType.API_FIELD, "accounts.accounts.shared_holders")
            )
        )
    )

    private val shownAccounts: List<Account>
        get() {
            val current = supplier()
            return if (props.isMaxRowsNegative()) current else current.take(props.maxRows)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val card = AccountCardView(parent.context, null).apply {
            itemTemplate = props.itemTemplate
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return AccountViewHolder(card)
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val account = shownAccounts[position]
        holder.card.bind(account, showFlag, rowMappings, props.showGoalProgressBar == true, supplier)
        holder.card.setOnClickListener { onClick(account) }
    }

    override fun getItemCount(): Int = shownAccounts.size

    /**
     * Shows items instead of the current rows; when items is not the shared list, the shared list
     * is refilled with it.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<Account>) {
        if (items !== filtered) {
            val copy = items.toList()
            filtered.clear()
            filtered.addAll(copy)
        }
        notifyDataSetChanged()
    }

    /**
     * The caller has already appended newItems to the shared list; only the new range is
     * announced.
     */
    fun addNewItems(newItems: List<Account>) {
        val end = shownAccounts.size
        val start = (supplier().size - newItems.size).coerceAtLeast(0).coerceAtMost(end)
        notifyItemRangeInserted(start, end - start)
    }

    /** All accounts the list was built from, whatever filter is applied. */
    fun allAccounts(): List<Account> = accounts

    companion object {
        private const val ROW_MAPPING_TYPE = "account_row"
    }
}
