/*
 * Shows a list of detail rows in a RecyclerView. Each row holds up to three styled texts and an
 * optional icon on the left or right. onCreateViewHolder inflates banking_details_list_row.
 * onBindViewHolder casts each list entry to Rows and passes it to the holder's bind, together with
 * the shared DetailsItemTemplate and the two callbacks. bind hides every row and icon before
 * showing the ones that have data, because holders are reused across positions. A tap on a row
 * reports its adapter position through itemTapped, and a tap on a non-flag icon sends the row's
 * second text to action.
 */
package com.lornedor.banking.application.banking.designElements.detailslist

import com.lornedor.banking.application.banking.transaction.view.transaction.list.view.Rows
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.banking.R
import com.lornedor.banking.core.banking.payees.entities.lowcode.DetailsItemTemplate
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import java.util.Locale

/**
 * Every entry of detailsList must be a Rows, or onBindViewHolder throws ClassCastException on the
 * cast. The one detailsItemTemplate styles all rows alike. When itemTapped is null, row taps do
 * nothing.
 */
class BankingDetailsListAdapter(
    private val detailsList: List<Any>,
    private val detailsItemTemplate: DetailsItemTemplate,
    private val action: (actionData: String) -> Unit,
    private val itemTapped: ((item: Any) -> Unit)?,
) : RecyclerView.Adapter<BankingDetailsListAdapter.BankingDetailsListViewHolder>() {

    /**
     * Each child view is looked up by id on first access and then kept for the life of the holder,
     * so later binds skip findViewById.
     */
    class BankingDetailsListViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The JVM getter is renamed so it does not clash with the explicit getRow1() below; the
         * same holds for the other annotated properties.
         */
        @get:JvmName("row1View")
        private val row1: SBSTextView by lazy {
            getView().findViewById(R.id.P)
        }
        @get:JvmName("row2View")
        private val row2: SBSTextView by lazy {
            getView().findViewById(R.id.Q)
        }
        @get:JvmName("row3View")
        private val row3: SBSTextView by lazy {
            getView().findViewById(R.id.R)
        }

        @get:JvmName("leftIconView")
        private val leftIcon: SBSImageView by lazy {
            getView().findViewById(R.id.l)
        }

        @get:JvmName("rightIconView")
        private val rightIcon: SBSImageView by lazy {
            getView().findViewById(R.id.O)
        }

        @get:JvmName("dividerView")
        private val divider: View? by lazy {
            getView().findViewById(R.id.d)
        }

        fun bind(
            itemTemplate: DetailsItemTemplate,
            rowDetails: Rows,
            action: (action: String) -> Unit,
            itemTapped: ((item: Any) -> Unit)?
        ) {
            /**
             * Each row is filled and shown only when its text is not null.
             */
            getRow1().visibility = View.GONE
            getRow2().visibility = View.GONE
            getRow3().visibility = View.GONE
            rowDetails.row1?.let {
                val textView = getRow1()
                textView.text = rowDetails.row1
                UniqueLocatorUtils.setContentDescription(textView, it)
                textView.visibility = View.VISIBLE
                textView.setStyle(itemTemplate.row1?.typography)
                textView.setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(itemTemplate.row1?.alignment))
                textView.setTextColor(SBSColorMapper.getColor(itemTemplate.row1?.color))
            }
            rowDetails.row2?.let {
                val textView = getRow2()
                textView.text = rowDetails.row2
                UniqueLocatorUtils.setContentDescription(textView, it)
                textView.visibility = View.VISIBLE
                textView.setStyle(itemTemplate.row2?.typography)
                textView.setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(itemTemplate.row2?.alignment))
                textView.setTextColor(SBSColorMapper.getColor(itemTemplate.row2?.color))
            }
            rowDetails.row3?.let {
                val textView = getRow3()
                textView.text = it
                UniqueLocatorUtils.setContentDescription(textView, it)
                textView.visibility = View.VISIBLE
                textView.setStyle(itemTemplate.row3?.typography)
                textView.setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(itemTemplate.row3?.alignment))
                textView.setTextColor(SBSColorMapper.getColor(itemTemplate.row3?.color))
            }

            // The listener is replaced on every bind, and handleItemClick reads the position when
            // the tap happens, not when the row is bound.
            itemView.setOnClickListener {
                handleItemClick(itemTapped, this, it)
            }

            /**
             * If the icon data is "country", the country name of the second row is used to find
             * the flag icon which should be used.
             */
            val iconData = rowDetails.icon

            // A null or empty icon string leaves both icons hidden.
            getLeftIcon().visibility = View.GONE
            getRightIcon().visibility = View.GONE
            if (iconData != null && iconData.isNotEmpty()) {
                if (iconData == "country") {
                    // Only the exact alignment "left" picks the left icon; any other value,
                    // including a null template icon or alignment, picks the right one.
                    val icon =
                        if (itemTemplate.icon?.alignment.equals("left")) getLeftIcon() else getRightIcon()
                    // The country name comes from row2, which may be null; in that case no ISO
                    // entry matches.
                    val flag = findFlagForCountry(rowDetails.row2)
                    bindIcon(
                        icon,
                        action,
                        flag,
                        itemTemplate.icon?.color
                    )
                } else {
                    val icon =
                        if (itemTemplate.icon?.alignment.equals("left")) getLeftIcon() else getRightIcon()
                    bindIcon(
                        icon,
                        action,
                        iconData,
                        itemTemplate.icon?.color
                    )
                }
            }
        }

        private fun bindIcon(icon: SBSImageView, action: (action: String) -> Unit, actionName: String, color: String?) {
            // The icon is made visible before the drawable lookup, so a name with no drawable
            // still shows an empty, visible icon.
            icon.visibility = View.VISIBLE
            // Flag icons get a fixed size from R.dimen.banking_flag_icon_size and are never tinted or given a click
            // listener, so tapping a flag does nothing.
            if (actionName.startsWith("flag_")) {
                // Names that start with "flag_" are resolved as country flags; every other name is
                // resolved as a regular icon drawable.
                val drawable =
                    IconUtils.getCountryFlag(icon.context, actionName)

                drawable?.let {
                    icon.setImageDrawable(it)
                    icon.layoutParams.height = icon.resources.getDimension(R.dimen.banking_flag_icon_size).toInt()
                    icon.layoutParams.width = icon.resources.getDimension(R.dimen.banking_flag_icon_size).toInt()
                    icon.requestLayout()
                }
            } else {
                val drawable =
                    IconUtils.getIconDrawable(icon.context, actionName)
                drawable?.let {
                    icon.setImageDrawable(it)
                    // A null or empty color clears any tint left from an earlier bind; otherwise
                    // the color name is mapped through SBSColorMapper.
                    if (color == null || color.isEmpty()) icon.setTintColor(null) else icon.setTintColor(
                        SBSColorMapper.getColor(color)
                    )
                    // Only non-flag icons that resolve to a drawable get this click listener.
                    icon.setOnClickListener { v -> handleIconClick(action, this, v) }
                }
            }
            // The content description is set to the icon or flag name whether or not a drawable
            // was found.
            UniqueLocatorUtils.setContentDescription(icon, actionName)
        }

        /**
         * Scans every ISO country code and compares its display name in the default locale with
         * countryName. For example, if countryName equals the default-locale display name of "FR",
         * the result is "flag_FR". When nothing matches, countryCode stays null and the string
         * template yields "flag_null".
         */
        private fun findFlagForCountry(countryName: String?): String {
            var countryCode: String? = null
            for (iso in Locale.getISOCountries()) {
                if (Locale("", iso).displayCountry == countryName) {
                    countryCode = iso
                    break
                }
            }
            return "flag_$countryCode"
        }

        private fun getLeftIcon(): SBSImageView {
            return leftIcon
        }

        private fun getRightIcon(): SBSImageView {
            return rightIcon
        }

        private fun getRow1(): SBSTextView {
            return row1
        }

        private fun getRow2(): SBSTextView {
            return row2
        }

        private fun getRow3(): SBSTextView {
            return row3
        }

        fun getDivider(): View? {
            return divider
        }

        fun getView(): View {
            return view
        }

        companion object {
            /**
             * The row callback receives the holder's bindingAdapterPosition as an Int rather than
             * the list entry; RecyclerView returns NO_POSITION (-1) if the holder is no longer
             * bound.
             */
            private fun handleItemClick(
                function: ((item: Any) -> Unit)?,
                holder: BankingDetailsListViewHolder,
                view: View
            ) {
                function?.invoke(holder.bindingAdapterPosition)
            }

            private fun handleIconClick(
                action: (action: String) -> Unit,
                holder: BankingDetailsListViewHolder,
                view: View
            ) {
                // The icon callback gets whatever text the row2 view currently holds, not the icon
                // name.
                action.invoke(holder.getRow2().text.toString())
            }
        }

    }

    override fun onBindViewHolder(holder: BankingDetailsListViewHolder, position: Int) {
        holder.bind(detailsItemTemplate, detailsList[position] as Rows, action, itemTapped)

        // Every row except the last shows its divider. With three items, positions 0 and 1 show it
        // and position 2 hides it. The visibility is set in both branches because a recycled
        // holder keeps its previous state.
        if (position < detailsList.size -1) {
            holder.getDivider()?.visibility = View.VISIBLE
        } else {
            holder.getDivider()?.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankingDetailsListViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.banking_details_list_row, parent, false).apply {
                // Each inflated row gets the same content description from
                // banking_details_row_locator; bind then sets per-view descriptions on the texts
                // and icons.
                UniqueLocatorUtils.setContentDescriptionFromResource(this, R.string.banking_details_row_locator)
            }
        return BankingDetailsListViewHolder(view)
    }

    /**
     * The count comes straight from detailsList, so the list must not change size without a
     * matching notify call on this adapter.
     */
    override fun getItemCount(): Int {
        return detailsList.size
    }
}
