/*
 * A LinearLayout row for a low-code address field. It builds one SBSRowDetail from
 * AddressViewProps, showing a localized title and subtitle plus an optional end icon, and adds it
 * wrapped in a panel. setPickerClickable switches the icon and a tap handler together, and the
 * handler starts SBSAddressPickerLocationSearchActivity with the props' info and placeholder
 * texts. setText stores the chosen address as the field's value and shows it in the subtitle slot.
 */
package com.lornedor.foundation.lowcode.view.addresspicker.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.theme.AddressViewConfig
import com.lornedor.components.theme.DropdownConfig
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.AddressViewProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.addresspicker.AddressViewConfigurer
import com.lornedor.foundation.lowcode.view.addresspicker.SBSAddressPickerLocationSearchActivity

class AddressPickerView(
    context: Context,
    attrs: AttributeSet?,
    props: AddressViewProps,
    packageName: LowCodeController.PACKAGE
) : LinearLayout(context, attrs),
    AddressViewConfigurer {

    /**
     * Read by initViews for every text and the icon, and later by openLocationSearch for the
     * search screen's extras.
     */
    private var addressViewProps: AddressViewProps
    /**
     * Used to localize every shown string and forwarded to the search screen as a serializable
     * extra.
     */
    private var packageName: LowCodeController.PACKAGE
    /**
     * Style name for the title text only; the subtitle is given no style.
     */
    private val titleStyle: String = "headlineBold"
    /**
     * Set once in initViews; the other methods reach it through safe calls.
     */
    private var rowDetail: SBSRowDetail? = null

    /**
     * Raw text from the last setText call, kept without localization; getValue turns null into an
     * empty string.
     */
    private var value: String? = null

    override fun getValue(): String = value ?: ""

    /**
     * GONE also removes the image's space from the layout, not just its pixels.
     */
    private fun setIconVisible(isIconVisible: Boolean) {
        rowDetail?.setAccessoryVisibility(
            SBSRowDetail.Accessory.END_IMAGE,
            if (isIconVisible) View.VISIBLE else View.GONE
        )
    }

    /**
     * The listener is set on this whole layout rather than on rowDetail, and passing null removes
     * it, so a non-clickable picker neither shows the icon nor reacts to taps.
     */
    override fun setPickerClickable(isClickable: Boolean) {
        setIconVisible(isClickable)
        if (isClickable) {
            setOnClickListener { openLocationSearch(this, it) }
        } else {
            setOnClickListener(null)
        }
    }

    /**
     * Each text slot gets its attributes before setAccessoryText is called for it, the same order
     * setText follows later.
     */
    private fun initViews(context: Context) {
        orientation = VERTICAL
        rowDetail = SBSRowDetail(context, null).apply {
            applyDefaultStyle()
            setTextViewAttributes(
                SBSRowDetail.Accessory.START_TOP_TEXT,
                SBSRowDetail.TextViewAttributes(
                    LocalizationUtils.getLocalizedString(packageName, addressViewProps.title),
                    null,
                    titleStyle
                )
            )
            setTextViewAttributes(
                SBSRowDetail.Accessory.START_BOTTOM_TEXT,
                SBSRowDetail.TextViewAttributes(
                    LocalizationUtils.getLocalizedString(packageName, addressViewProps.subTitle),
                    null,
                    null
                )
            )
            setAccessoryText(SBSRowDetail.Accessory.START_TOP_TEXT)
            setAccessoryText(SBSRowDetail.Accessory.START_BOTTOM_TEXT)
            // The identifiers reuse the same localized title and subtitle strings that are
            // displayed.
            setAccessoryTextIdentifier(
                SBSRowDetail.Accessory.START_TOP_TEXT,
                LocalizationUtils.getLocalizedString(packageName, addressViewProps.title)
            )
            setAccessoryTextIdentifier(
                SBSRowDetail.Accessory.START_BOTTOM_TEXT,
                LocalizationUtils.getLocalizedString(packageName, addressViewProps.subTitle)
            )
            // The image is set only when IconUtils resolves rightImage to a drawable, but its
            // identifier below is set either way.
            IconUtils.getIconDrawable(context, addressViewProps.rightImage)?.let {
                setAccessoryImage(
                    SBSRowDetail.Accessory.END_IMAGE,
                    it
                )
            }
            setAccessoryImageIdentifier(
                SBSRowDetail.Accessory.END_IMAGE,
                addressViewProps.rightImage
            )
            // The tint applies only when DropdownConfig has an icon colour; otherwise the drawable
            // keeps its own colours.
            DropdownConfig.iconColor?.let {
                setAccessoryImageTint(SBSRowDetail.Accessory.END_IMAGE, it)
            }
        }
        // rowDetail was assigned just above, so the non-null assertion holds at this point.
        addView(createPanel(context, rowDetail!!))
    }

    /**
     * The subtitle now shows the localized text in AddressViewConfig.textColor, replacing the
     * subtitle from props.
     */
    override fun setText(text: String) {
        value = text
        rowDetail?.let {
            it.setTextViewAttributes(
                SBSRowDetail.Accessory.START_BOTTOM_TEXT,
                SBSRowDetail.TextViewAttributes(
                    LocalizationUtils.getLocalizedString(packageName, text),
                    AddressViewConfig.textColor,
                    null
                )
            )
        }
        // Same order as in initViews: attributes first, then setAccessoryText for the slot.
        rowDetail?.setAccessoryText(SBSRowDetail.Accessory.START_BOTTOM_TEXT)
    }

    companion object {
        /**
         * Reads the props and package name straight from the given picker. If its context is not
         * an Activity, the safe cast yields null and nothing starts; otherwise the screen is
         * started with request code 1006.
         */
        private fun openLocationSearch(addressPickerView: AddressPickerView, view: View) {
            val intent = Bundle().apply {
                putString("infoMessage", addressPickerView.addressViewProps.infoText)
                putString("infoIcon", addressPickerView.addressViewProps.infoIcon)
                putString("searchPlaceholder", addressPickerView.addressViewProps.searchPlaceholder)
                putSerializable("packageName", addressPickerView.packageName)
            }
            // Opens the search screen; the chosen address comes back through the activity result
            (addressPickerView.context as? Activity)?.startActivityForResult(
                Intent(
                    addressPickerView.context,
                    SBSAddressPickerLocationSearchActivity::class.java
                ).putExtras(intent),
                1006
            )
        }
    }

    /**
     * props and packageName must be assigned before initViews, because initViews reads both.
     */
    init {
        this.addressViewProps = props
        this.packageName = packageName
        initViews(context)
    }
}
