/*
 * Binds payee rows into inflated banking_payee_list_item views for a RecyclerView. Both lists are
 * read at the same position: the title and subtitle come from payeeList, while the tap target and
 * both icons come from beneficiaryList, and the item count follows payeeList alone. Text color,
 * typography and alignment are applied from itemTemplate's row1 and row2 on every bind. Because
 * holders are reused between positions, every bind sets or clears each icon, its description and
 * the bottom padding.
 */
package com.lornedor.banking.application.banking.payees.view.list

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

/**
 * Payee List Adapter
 *
 * @param beneficiaryList List of available payment beneficiaries
 * @param payeeList List of available payees
 * @param itemTemplate Template for list items
 * @param onItemTapped Callback when item tapped
 */
class PayeesListAdapter(
    private val beneficiaryList: List<Beneficiary>,
    private val payeeList: List<PayeeListRow>,
    private val itemTemplate: PayeeListItemTemplate,
    private val onItemTapped: ((Beneficiary) -> Unit)
) : RecyclerView.Adapter<PayeesListAdapter.ViewHolder>() {

    /**
     * Create ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return ViewHolder(inflater.inflate(R.layout.banking_payee_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The title uses row1 styling and the subtitle below uses row2, and both are set again on
        // every bind.
        holder.title?.text = payeeList[position].title
        holder.title?.setSBSTextColor(SBSColorMapper.getColor(itemTemplate.row1?.color))
        holder.title?.setStyle(itemTemplate.row1?.typography)
        holder.title?.setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(itemTemplate.row1?.alignment))
        holder.subtitle?.text = payeeList[position].subtitle
        holder.subtitle?.setSBSTextColor(SBSColorMapper.getColor(itemTemplate.row2?.color))
        holder.subtitle?.setStyle(itemTemplate.row2?.typography)
        holder.subtitle?.setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(itemTemplate.row2?.alignment))
        // Only the last row gets the bottom padding from R.dimen.banking_list_bottom_padding. Every other row is reset to 0
        // because holders are recycled between positions.
        val paddingBottom = if (position == payeeList.size - 1) holder.itemView.context.resources.getDimensionPixelSize(R.dimen.banking_list_bottom_padding) else 0
        // Only the bottom padding changes; the current left, top and right values are kept, with 0
        // used if the row layout is missing.
        holder.rowLayout?.setPadding(
            holder.rowLayout?.paddingLeft ?: 0,
            holder.rowLayout?.paddingTop ?: 0,
            holder.rowLayout?.paddingRight ?: 0,
            paddingBottom
        )
        // The listener captures the position at bind time and passes the beneficiary at that
        // index, not the PayeeListRow.
        holder.rowLayout?.setOnClickListener { onItemTapped.invoke(beneficiaryList[position]) }

        // A non-null network currency gets its currency icon and a description made of the
        // currency value followed by the localized icon description.
        val currencyIcon = beneficiaryList[position].paymentTypeAttributes.networkCurrency
        holder.icon.apply {
            if (currencyIcon != null) {
                setImageDrawable(IconUtils.getCurrencyIcon(context, currencyIcon))
                UniqueLocatorUtils.setContentDescription(this, "$currencyIcon ${resources.getString(R.string.banking_currency_icon_description)}")
            } else {
                // Clearing both drawable and description keeps a recycled holder from showing the
                // previous row's icon.
                setImageDrawable(null)
                contentDescription = null
            }
        }

        // The trailing icon comes from the beneficiary's payment type attributes and is drawn
        // through IconUtils.getIconDrawable.
        val trailingIcon = beneficiaryList[position].paymentTypeAttributes.icon
        holder.trailingIcon.apply {
            if (trailingIcon != null) {
                setImageDrawable(IconUtils.getIconDrawable(context, trailingIcon))
                // The tint is applied only when the theme defines an icon color.
                ThemeConfig.iconColor?.let {
                    setTintColor(it)
                }
                // The description joins the icon value with the localized trailing icon
                // description.
                UniqueLocatorUtils.setContentDescription(this, "$trailingIcon ${resources.getString(R.string.banking_trailing_icon_description)}")
            } else {
                setImageDrawable(null)
                contentDescription = null
            }
        }
    }

    /**
     * Return item count
     */
    override fun getItemCount() = this.payeeList.size

    /**
     * Views are looked up once when the holder is created, so binds do no lookups; the two icons
     * are declared non-null, while the other three are used through safe calls.
     */
    inner class ViewHolder(private val parentView: View) : RecyclerView.ViewHolder(parentView) {
        internal val rowLayout = itemView.findViewById<ConstraintLayout>(R.id.u)
        internal val title = itemView.findViewById<SBSTextView>(R.id.x)
        internal val subtitle = itemView.findViewById<SBSTextView>(R.id.w)
        internal val icon: SBSImageView = (itemView.findViewById<SBSImageView>(R.id.t))
        internal val trailingIcon: SBSImageView = (itemView.findViewById<SBSImageView>(R.id.v))
    }
}
