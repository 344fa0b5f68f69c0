/*
 * Shared base for the document picker's RecyclerView adapters. Every row, whatever its view type,
 * is inflated from one item layout and wrapped by the subclass's createViewHolder. On bind, the
 * row's item is fetched with getItem and passed to bindItem. From bindItem, subclasses call
 * configureImageAccessories and configureTextAccessories to fill an SBSRowDetail from the item
 * template props. Any start or end image, title or description slot with no value is hidden. Text
 * goes through resolveLabel, which localizes a key for the adapter's package and can append a
 * 1-based row number.
 */
package com.lornedor.foundation.lowcode.view.documentpicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.theme.DropdownConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.DocumentPickerProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

/**
 * SBSBaseDocumentPickerAdapter provides shared document rendering logic
 * for the document picker adapters.
 *
 * Concrete subclasses supply:
 * - getItem(position): T — the item to bind
 * - createViewHolder(view): VH — the ViewHolder to bind
 */
abstract class SBSBaseDocumentPickerAdapter<VH : RecyclerView.ViewHolder, T> internal constructor(
    private val context: Context,
    private val packageName: LowCodeController.PACKAGE
) : RecyclerView.Adapter<VH>() {

    /**
     * Abstract accessor — returns the item at the given position.
     */
    protected abstract fun getItem(position: Int): T

    /**
     * Abstract ViewHolder factory — each adapter creates its own
     * ViewHolder for the inflated item view.
     */
    protected abstract fun createViewHolder(view: View): VH

    /**
     * Label resolution: supports localization key lookup + indexed appending.
     */
    private fun resolveLabel(
        key: String?,
        fallbackString: String?,
        position: Int,
        isPositionRequiredToAppend: Boolean
    ): String? {
        // A null key yields null. Otherwise the key is looked up for this package, and a lookup
        // result equal to the key itself counts as "not translated", so fallbackString is used
        // exactly as passed.
        val resolved = when {
            key != null -> {
                val localized = LocalizationUtils.getLocalizedString(packageName, key)
                if (localized != key) localized else fallbackString
            }
            else -> null
        }
        // A number is appended only when asked and only after the first row. Position 2 gives
        // "Label 3", position 0 leaves "Label" unchanged, and the default position of -1 never
        // appends.
        return if (isPositionRequiredToAppend && position > 0) {
            "$resolved ${position + 1}"
        } else {
            resolved
        }
    }

    /**
     * Configures start/end image accessories on the SBSRowDetail.
     */
    protected fun configureImageAccessories(
        rowDetail: SBSRowDetail?,
        props: DocumentPickerProps.ItemTemplate?
    ) {
        // The elvis branch runs only when props or startImage is null, because also returns the
        // non-null id. The identifier is still recorded even when IconUtils finds no drawable for
        // it.
        props?.startImage?.also { imageId ->
            IconUtils.getIconDrawable(context, imageId)?.also { drawable ->
                rowDetail?.setAccessoryImage(SBSRowDetail.Accessory.START_IMAGE, drawable)
            }
            rowDetail?.setAccessoryImageIdentifier(SBSRowDetail.Accessory.START_IMAGE, imageId)
            // The start image is tinted only when the template gives startImageColor, mapped
            // through SBSColorMapper.
            props.startImageColor?.let { colorStr ->
                rowDetail?.setAccessoryImageTint(SBSRowDetail.Accessory.START_IMAGE, SBSColorMapper.getColor(colorStr))
            }
        } ?: rowDetail?.setAccessoryVisibility(SBSRowDetail.Accessory.START_IMAGE, View.GONE)

        props?.endImage?.also { imageId ->
            IconUtils.getIconDrawable(context, imageId)?.also { drawable ->
                rowDetail?.setAccessoryImage(SBSRowDetail.Accessory.END_IMAGE, drawable)
            }
            rowDetail?.setAccessoryImageIdentifier(SBSRowDetail.Accessory.END_IMAGE, imageId)
            // The end image ignores the template colour and takes the shared DropdownConfig icon
            // colour, leaving the tint untouched when that is null.
            DropdownConfig.iconColor?.also { color ->
                rowDetail?.setAccessoryImageTint(SBSRowDetail.Accessory.END_IMAGE, color)
            }
        } ?: rowDetail?.setAccessoryVisibility(SBSRowDetail.Accessory.END_IMAGE, View.GONE)
    }

    /**
     * Configures start title/description text accessories on the SBSRowDetail.
     */
    protected fun configureTextAccessories(
        rowDetail: SBSRowDetail,
        props: DocumentPickerProps.ItemTemplate?,
        titleKey: String?,
        descriptionKey: String?,
        fallbackStringKey: String?,
        position: Int = -1,
        isDocumentSelected: Boolean = false
    ) {
        // A null titleKey hides the top text. Otherwise the same resolved string is used both as
        // display text and as the accessory identifier.
        titleKey?.also { key ->
            val finalValue = resolveLabel(key, fallbackStringKey, position, isDocumentSelected)
            rowDetail.setTextViewAttributes(SBSRowDetail.Accessory.START_TOP_TEXT, SBSRowDetail.TextViewAttributes(finalValue, SBSColorMapper.getColor(props?.startTitle?.color), props?.startTitle?.typography))
            rowDetail.setAccessoryTextIdentifier(SBSRowDetail.Accessory.START_TOP_TEXT, finalValue)
            rowDetail.setAccessoryText(SBSRowDetail.Accessory.START_TOP_TEXT)
        } ?: rowDetail.setAccessoryVisibility(SBSRowDetail.Accessory.START_TOP_TEXT, View.GONE)

        // The description uses the same fallbackStringKey and the same numbering rule as the
        // title, so both lines can carry the same appended index.
        descriptionKey?.also { key ->
            val finalValue = resolveLabel(key, fallbackStringKey, position, isDocumentSelected)
            rowDetail.setTextViewAttributes(SBSRowDetail.Accessory.START_BOTTOM_TEXT, SBSRowDetail.TextViewAttributes(finalValue, SBSColorMapper.getColor(props?.startDescription?.color), props?.startDescription?.typography))
            rowDetail.setAccessoryTextIdentifier(SBSRowDetail.Accessory.START_BOTTOM_TEXT, finalValue)
            rowDetail.setAccessoryText(SBSRowDetail.Accessory.START_BOTTOM_TEXT)
        } ?: rowDetail.setAccessoryVisibility(SBSRowDetail.Accessory.START_BOTTOM_TEXT, View.GONE)
    }

    /**
     * Template method for binding — delegates to the concrete subclass
     * for ViewHolder-specific binding logic.
     */
    protected abstract fun bindItem(holder: RecyclerView.ViewHolder, item: T, position: Int)

    /**
     * Binding always fetches the item first, so getItem must accept every position below
     * getItemCount.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        bindItem(holder, item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val inflater = LayoutInflater.from(parent.context)
        // The view is not attached here (attachToRoot false), because RecyclerView adds the row to
        // the parent itself.
        val view = inflater.inflate(R.layout.document_picker_item, parent, false)
        return createViewHolder(view)
    }
}
