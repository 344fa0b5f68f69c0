/*
 * Adapts recent payees to RecyclerView rows inflated from banking_recent_payee_item. Row count and
 * row text come from the string list. The tap callback, currency icon and trailing icon come from
 * the beneficiary at the same position, so the beneficiary list must hold at least as many entries
 * as there are strings. Text styling for every row comes from the template's rowRecentPayee entry.
 */
package com.lornedor.banking.application.banking.payees.view.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.banking.R
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.payees.entities.lowcode.PayeeListItemTemplate
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

internal class RecentPayeesListAdapter(
    private var context: Context?,
    private val beneficiaryList: List<Beneficiary>,
    private val recentPayeeList: List<String>,
    private val itemTemplate: PayeeListItemTemplate,
    private val onItemTapped: ((Beneficiary) -> Unit)
) : RecyclerView.Adapter<RecentPayeesListAdapter.ViewHolder>() {

    inner class ViewHolder(private val rowView: View) : RecyclerView.ViewHolder(rowView) {
        val rowContainer: ConstraintLayout? = itemView.findViewById(R.id.L)
        val titleView: SBSTextView? = itemView.findViewById(R.id.N)
        val separator: View? = itemView.findViewById(R.id.K)
        val currencyIcon: SBSImageView = itemView.findViewById(R.id.J)
        val iconView: SBSImageView = itemView.findViewById(R.id.M)
    }

    /**
     * Each lookup uses the same position in both lists, so strings and beneficiaries must be in
     * matching order.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.titleView?.text = recentPayeeList[position]

        // If rowRecentPayee is null, a null color, typography and alignment are passed on to the
        // mapper and the text view.
        holder.titleView?.setSBSTextColor(SBSColorMapper.getColor(itemTemplate.rowRecentPayee?.color))
        holder.titleView?.setStyle(itemTemplate.rowRecentPayee?.typography)
        holder.titleView?.setTextAlignment(
            SBSTextView.SBSTextViewAlignment.fromLabel(itemTemplate.rowRecentPayee?.alignment)
        )

        // The click lambda uses the position captured at bind time, so a tap reports the
        // beneficiary bound to this row.
        holder.rowContainer?.setOnClickListener {
            onItemTapped.invoke(beneficiaryList[position])
        }

        holder.currencyIcon.let {
            // The icon and its description are set only when networkCurrency is non-null;
            // otherwise the view is left untouched.
            val symbol = beneficiaryList[position].paymentTypeAttributes.networkCurrency
            symbol?.let { currency ->
                it.setImageDrawable(IconUtils.getCurrencyIcon(it.context, currency))
                UniqueLocatorUtils.setContentDescription(it, symbol + " " + it.resources.getString(R.string.banking_currency_icon_description))
            }
        }

        holder.iconView.let {
            val icon = beneficiaryList[position].paymentTypeAttributes.icon
            icon?.let { icon ->
                it.setImageDrawable(IconUtils.getIconDrawable(it.context, icon))
                // The tint is applied only when the theme defines an icon color.
                ThemeConfig.iconColor?.let(it::setTintColor)
                UniqueLocatorUtils.setContentDescription(it, icon + " " + it.resources.getString(R.string.banking_trailing_icon_description))
            }
        }

        // Example: with 3 rows, positions 0 and 1 show their separator and position 2, the last
        // row, does not.
        if (position < recentPayeeList.size - 1) {
            holder.separator?.visibility = View.VISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.banking_recent_payee_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Counts the display strings, not the beneficiaries, so payees beyond the model's cap get
        // no row.
        return recentPayeeList.size
    }
}
