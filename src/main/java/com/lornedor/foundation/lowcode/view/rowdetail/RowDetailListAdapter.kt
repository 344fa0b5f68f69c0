/*
 * Shows a list of RowDetail items as SBSRowDetail rows in a RecyclerView, styling every row from
 * one shared RowDetailItemTemplate. updateItems computes a DiffUtil diff against the current list,
 * changes the backing list, then dispatches the changes. onCreateViewHolder builds a bare row
 * view, and onBindViewHolder calls the holder's bind to fill texts and icons. It then sets
 * dividers, the tappable info text, and either the toggle or the tap handlers. The adapter keeps
 * one divider reference across binds, and each item's columnIndex holds its end-image visibility
 * so that state survives rebinding.
 */
package com.lornedor.foundation.lowcode.view.rowdetail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.setLinkText
import com.lornedor.foundation.data.network.entity.lowcode.props.RowDetailItemTemplate
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.uicomponents.view.extensions.hideView
import com.lornedor.foundation.uicomponents.view.extensions.truncate
import java.util.Locale

/**
 * RowDetailListAdapter
 *
 * RecyclerView Adapter for [RowDetail] item list
 *
 * @param rowDetailList the list of row details to populate VH
 * @param rowDetailListItemTemplate A generic template for how the viewholder items should be drawn on the screen
 * @param canToggle To determines that particular element can be toggled or not.
 * @param onItemTapped A generic lambda to handle click action
 * @param onToggleStateAction Custom logic to enable toggle state
 * @param onEndIconTapped Called with the item and its position when the end icon is tapped
 * @param onInfoTextTapped Called with the position when the info text is tapped
 * @param toggleInitialState contains data of pairs to determine the initial state of the toggle from action
 */
class RowDetailListAdapter(
    val rowDetailList: ArrayList<RowDetail>,
    private val rowDetailListItemTemplate: RowDetailItemTemplate,
    private val context: Context,
    private val onItemTapped: ((item: RowDetail, position: Int) -> Unit)?,
    private val onToggleStateAction: ((Pair<Boolean, String>) -> Unit)?,
    private val toggleInitialState: Map<String, Boolean>?,
    private val canToggle: ((onAction: String) -> Boolean)?,
    private val onInfoTextTapped: ((position: Int) -> Unit)?,
    private val onEndIconTapped: ((item: RowDetail, position: Int) -> Unit)?,
) : RecyclerView.Adapter<RowDetailListAdapter.RowDetailListViewHolder>() {

    /**
     * Update items with the new list
     *
     * @param newArrayList The updated list to show
     * @param clearList Flag to clear the list internally before adding from [newArrayList]
     */
    fun updateItems(newArrayList: ArrayList<RowDetail>, clearList: Boolean) {
        // The diff must be computed before rowDetailList is changed, or the old and new lists
        // would be the same object. When appending, the new list is a separate concatenation: with
        // 3 current items and 2 new ones, the callback compares 3 against 5.
        val result = DiffUtil.calculateDiff(RowDetailDiffCallback(rowDetailList, if (clearList) newArrayList else rowDetailList + newArrayList))
        if (clearList) {
            // The list is cleared only after the diff is computed, so the diff still sees the old
            // contents.
            rowDetailList.clear()
        }
        rowDetailList.addAll(newArrayList)
        // The changes are dispatched after the list is updated, so any rebinding they trigger
        // reads the new items.
        result.dispatchUpdatesTo(this)
    }

    // The ids are those of the components SBSRowDetail layout the rows are built from.
    class RowDetailListViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up once per holder, on first access, and then cached for the life of
         * the holder.
         */
        private val startAccessoryTopText: SBSTextView by lazy {
            view.findViewById(R.id.N0)
        }
        private val startAccessoryBottomText: SBSTextView by lazy {
            view.findViewById(R.id.K0)
        }
        val startAccessoryInfoText: SBSTextView by lazy {
            view.findViewById(R.id.M0)
        }
        private val endAccessoryTopText: SBSTextView by lazy {
            view.findViewById(R.id.u)
        }
        val endAccessoryImage: SBSImageView by lazy {
            view.findViewById(R.id.s)
        }
        private val startAccessoryImage: SBSImageView by lazy {
            view.findViewById(R.id.L0)
        }
        /**
         * The lookup result is nullable, and onBindViewHolder skips the divider logic when it is
         * null.
         */
        val divider: SBSDivider? by lazy {
            view.findViewById(R.id.m0)
        }

        /**
         * Scans the ISO country codes for one whose display name, in the default locale, equals
         * countryName exactly (case-sensitive). With an English default locale, "France" gives
         * "flag_FR". A null or unmatched name leaves code null, which Kotlin string templates
         * render as "flag_null".
         */
        private fun countryFlagName(countryName: String?): String {
            val code = Locale.getISOCountries().firstOrNull {
                Locale("", it).displayCountry.equals(countryName)
            }
            return "flag_$code"
        }

        /**
         * Each text view is either filled and shown, or hidden when its field is null. This way a
         * recycled holder never keeps the previous row's text. Fields map as footer to start top,
         * unit to start bottom, hint to info text and tooltip to end top.
         */
        fun bind(itemTemplate: RowDetailItemTemplate, rowDetails: RowDetail) {

            UniqueLocatorUtils.setContentDescriptionFromResource(view, R.string.V)

            rowDetails.footer?.let {
                startAccessoryTopText.apply {
                    text = it
                    visibility = View.VISIBLE
                    setStyle(itemTemplate.startTitle?.typography)
                    setTextColor(
                        SBSColorMapper.getColor(
                            colorString = itemTemplate.startTitle?.color
                        )
                    )
                    contentDescription = it
                }
            } ?: startAccessoryTopText.hideView()

            rowDetails.unit?.let {
                startAccessoryBottomText.apply {
                    // The text is truncated only when the template sets maxCharCount, but the
                    // content description on the next lines keeps the full unit text.
                    text = itemTemplate.startDescription?.maxCharCount?.let { length ->
                        it.truncate(maxLength = length)
                    } ?: it
                    visibility = View.VISIBLE
                    setStyle(itemTemplate.startDescription?.typography)
                    setTextColor(
                        SBSColorMapper.getColor(
                            colorString = itemTemplate.startDescription?.color
                        )
                    )
                    contentDescription = it
                }
            } ?: startAccessoryBottomText.hideView()

            rowDetails.hint?.let {
                startAccessoryInfoText.apply {
                    text = it
                    visibility = View.VISIBLE
                    setStyle(itemTemplate.startSubDescription?.typography)
                    setTextColor(
                        SBSColorMapper.getColor(
                            colorString = itemTemplate.startSubDescription?.color
                        )
                    )
                    contentDescription = it
                }
            } ?: startAccessoryInfoText.hideView()

            rowDetails.tooltip?.let {
                endAccessoryTopText.apply {
                    text = it
                    visibility = View.VISIBLE
                    setStyle(itemTemplate.endTitle?.typography)
                    setTextColor(
                        SBSColorMapper.getColor(
                            colorString = itemTemplate.endTitle?.color ?: rowDetails.key
                        )
                    )
                    contentDescription = it
                }
            } ?: endAccessoryTopText.hideView()

            // Setup end icon; hidden first, so a recycled row without an icon name shows none
            endAccessoryImage.visibility = View.GONE
            (itemTemplate.endImage ?: rowDetails.title)?.let { actionName ->
                if (actionName.isNotEmpty()) {
                    // The content description is set only when there is a non-empty icon name,
                    // which is the same condition under which an icon is drawn.
                    UniqueLocatorUtils.setContentDescriptionFromResource(endAccessoryImage, R.string.T)

                    // For "country" the flag is chosen from the row's unit text, not from the
                    // action name.
                    if (actionName == "country") {
                        setAccessoryIcon(
                            icon = endAccessoryImage,
                            actionName = countryFlagName(rowDetails.unit)
                        )
                    } else {
                        // The visibility comes from columnIndex, which updateEndImage switches
                        // between 0 and 8, the values of View.VISIBLE and View.GONE. Unlike the
                        // start icon, the end icon gets no template tint.
                        setAccessoryIcon(icon = endAccessoryImage, actionName = actionName, iconColor = null, visibility = rowDetails.columnIndex)
                    }
                }
            }

            // Setup start icon; hidden first, as the end icon
            startAccessoryImage.visibility = View.GONE
            (itemTemplate.startImage ?: rowDetails.description)?.let { actionName ->
                if (actionName.isNotEmpty()) {
                    if (actionName == "country") {
                        // The start icon follows the same rules as the end icon, except that it is
                        // always made visible and takes the template's startImageColor.
                        setAccessoryIcon(icon = startAccessoryImage, actionName = countryFlagName(rowDetails.unit), iconColor = itemTemplate.startImageColor)
                    } else {
                        setAccessoryIcon(icon = startAccessoryImage, actionName = actionName, iconColor = itemTemplate.startImageColor)
                    }
                }
            }
            // Setup end toggle
            if (itemTemplate.endToggle == true) {
                (view as? SBSRowDetail)?.apply {
                    // The template is shared by all rows, so every row gets a toggle or none does.
                    // A null footer still concatenates, giving "null " before the string.
                    showToggle()
                    setToggleIdentifier(rowDetails.footer + " " + context.getString(R.string.i0))
                }

            }
        }

        /**
         * Sets the icon drawable on the basis of our font icon id/text or country flag name
         */
        private fun setAccessoryIcon(icon: SBSImageView, actionName: String, visibility: Int = View.VISIBLE, iconColor: String? = null) {
            // Visibility is applied first, even when no drawable is found below. In that case the
            // view keeps whatever image it had before.
            icon.visibility = visibility
            if (actionName.startsWith(prefix = "flag_")) {
                val drawable = IconUtils.getCountryFlag(icon.context, actionName)
                if (drawable != null) {
                    icon.setImageDrawable(drawable)
                    // Both sides use the same dimension, so flags are drawn square. This branch
                    // leaves any previous tint in place unless iconColor overrides it.
                    icon.layoutParams.height = icon.resources.getDimension(R.dimen.o).toInt()
                    icon.layoutParams.width = icon.resources.getDimension(R.dimen.o).toInt()
                    icon.requestLayout()
                }
            } else {
                val drawable = IconUtils.getIconDrawable(icon.context, actionName)
                if (drawable != null) {
                    icon.setImageDrawable(
                        drawable
                    )
                    // These three names are tinted with the theme's disabled color, when one is
                    // set. Every other icon has its tint cleared, so no tint carries over from a
                    // recycled row.
                    when (actionName) {
                        "open_in_new", "restart_alt", "chevron_right" -> {
                            ThemeConfig.disabledColor?.let { icon.setTintColor(it) }
                        }

                        else -> {
                            icon.setTintColor(null)
                        }
                    }
                }
            }
            // An explicit color is applied last, so it overrides the tint chosen in either branch
            // above.
            if (iconColor != null) {
                icon.setTintColor(SBSColorMapper.getColor(iconColor))
            }
        }

        companion object
    }

    /**
     * viewType is ignored, because every row is a fresh SBSRowDetail that fills the width and
     * wraps its content. Horizontal padding is added only for inset templates.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowDetailListViewHolder {
        val view = SBSRowDetail(parent.context, null).apply {
            if (rowDetailListItemTemplate.inset == true) {
                applyHorizontalPadding()
            }
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return RowDetailListViewHolder(view)
    }

    /**
     * Holds the divider of the row last bound at the final position, or null once a non-final row
     * has been bound.
     */
    private var divider: SBSDivider? = null

    override fun onBindViewHolder(holder: RowDetailListViewHolder, position: Int) {

        val singleAction = rowDetailList[position]
        val sbsRowDetailItem = holder.view as SBSRowDetail
        holder.bind(itemTemplate = rowDetailListItemTemplate, rowDetails = singleAction)

        // The remembered divider is made visible before the current one is set. If this holder is
        // itself the remembered one, the next assignment overrides that again.
        holder.divider?.let { currentDivider ->
            divider?.visibility = View.VISIBLE
            currentDivider.visibility = when (rowDetailListItemTemplate.divider) {
                false -> View.GONE
                else -> {
                    // Only the last row hides its divider. With 4 items, positions 0 to 2 show one
                    // and position 3 does not.
                    if (position != rowDetailList.size -1) View.VISIBLE else View.GONE
                }
            }
            // The divider is remembered only when this row is last, so that a later bind can show
            // it again.
            divider = if (position != rowDetailList.size -1) null else currentDivider
        }

        // Handle start subtitle
        if (rowDetailListItemTemplate.startSubDescription?.tappable == true) {
            val startAccessoryInfoText = holder.startAccessoryInfoText
            // The click reports bindingAdapterPosition read at tap time, so the position stays
            // right even after the items move.
            startAccessoryInfoText.setLinkText(
                actionKey = rowDetailListItemTemplate.startSubDescription?.color,
                onClickListener = {
                    onInfoTextTapped?.invoke(
                        holder.bindingAdapterPosition
                    )
                }
            )
            // The typography is applied after setLinkText, making it the last style set on the
            // view. The description then copies the text the view now holds.
            startAccessoryInfoText.setStyle(rowDetailListItemTemplate.startSubDescription?.typography)
            startAccessoryInfoText.apply {
                contentDescription = text
            }
        }

        // Check for toggle
        if (rowDetailListItemTemplate.endToggle == true) {
            // Toggle rows are keyed by the item's color field. The initial state is false when the
            // map is null or has no entry for that key, and rows with a null color get no click
            // handler.
            singleAction.color?.let { action ->
                sbsRowDetailItem.setToggleState(toggleInitialState?.getOrDefault(action, false) ?: false)
                sbsRowDetailItem.setToggleClick(state = false)
                sbsRowDetailItem.setCLickListener {
                    // When canToggle allows it, the state flips and the new state is reported.
                    // Otherwise the view is left unchanged and the state it would have had is
                    // reported. For example, when the toggle is off and the action is refused, the
                    // call gets (true, action). A null canToggle counts as refused.
                    if (canToggle?.invoke(action) == true) {
                        sbsRowDetailItem.setToggleState(!sbsRowDetailItem.getToggleState())
                        onToggleStateAction?.invoke(Pair(sbsRowDetailItem.getToggleState(), action))
                    } else {
                        onToggleStateAction?.invoke(Pair(!sbsRowDetailItem.getToggleState(), action))
                    }
                }
            }
            // Toggle rows return here, so onEndIconTapped and onItemTapped are never wired for
            // them.
            return
        }
        // Setup tap click action
        onEndIconTapped?.let { click ->
            holder.endAccessoryImage.setOnClickListener {
                // The item is the one captured at bind time, while the position is read when the
                // icon is tapped.
                click(singleAction, holder.bindingAdapterPosition)
            }
        }
        sbsRowDetailItem.setCLickListener {
            // The end image's visibility is updated before onItemTapped runs, so the callback sees
            // the new columnIndex.
            updateEndImage(singleAction,sbsRowDetailItem)
            onItemTapped?.invoke(singleAction, holder.bindingAdapterPosition)
        }
    }

    private fun updateEndImage(singleAction: RowDetail,sbsRowDetailItem: SBSRowDetail) {
        if (singleAction.expanded) {
            singleAction.columnIndex = when(singleAction.columnIndex){
                0 -> 8
                else -> 0
            }
            sbsRowDetailItem.setAccessoryVisibility(SBSRowDetail.Accessory.END_IMAGE, singleAction.columnIndex)
        }
    }

    override fun getItemCount(): Int {
        // The count follows the backing list, which updateItems changes before it dispatches the
        // diff.
        return rowDetailList.size
    }
}
