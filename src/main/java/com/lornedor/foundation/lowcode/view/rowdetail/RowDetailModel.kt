/*
 * Builds one SBSRowDetail from its design element's JSON props and keeps the latest view so that
 * the public setters can change it later. Props are decoded once, at construction; getView then
 * fills the start and end accessories through setText and setImage, sets the identifiers and wires
 * the tap action.
 */
package com.lornedor.foundation.lowcode.view.rowdetail

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.molecules.SBSRowDetail.Accessory
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.RowDetailProps
import com.lornedor.foundation.data.network.entity.lowcode.props.TextProps
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * A single row-detail element: start texts and image, end text, image or toggle, built from
 * [RowDetailProps]. A tap reports the element's identifier to an ActionScreenDataProvider.
 */
class RowDetailModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider?
) : SBSDesignElementModel {

    /**
     * Null when the element has no props; getView then sets only the identifiers and the tap
     * action.
     */
    private val props: RowDetailProps? = dto.props?.let { Gson().fromJson(it, RowDetailProps::class.java) }

    /**
     * Each getView call replaces it, and the setters do nothing while it is null.
     */
    private var rowDetail: SBSRowDetail? = null

    /**
     * createView is the same as getView, so each call also changes which view the setters reach.
     */
    override fun createView(): View = getView()

    /**
     * Builds the row; each call builds a new view, which later setters then address.
     */
    fun getView(): SBSRowDetail {
        val view = SBSRowDetail(context, null)
        rowDetail = view
        // Only an explicit true adds padding; null props or a null inset leave the default.
        if (props?.inset == true) {
            view.applyHorizontalPadding()
        }
        // Without this block the start accessories are left untouched; inside it, each absent part
        // is handed to setAccessoryVisibility instead.
        props?.startAccessories?.let {
            setText(view, Accessory.START_TOP_TEXT, it.topText)
            setText(view, Accessory.START_BOTTOM_TEXT, it.bottomText)
            setImage(view, Accessory.START_IMAGE, it.image)
        }
        // The end side has no bottom text. The toggle needs toggle == true and uses the same
        // identifier as accessibility.
        props?.endAccessories?.let {
            setText(view, Accessory.END_TOP_TEXT, it.topText)
            setImage(view, Accessory.END_IMAGE, it.image)
            if (it.toggle == true) {
                view.showToggle()
                view.setToggleIdentifier(dto.identifier)
            }
        }
        view.setAccessibilityIdentifier(dto.identifier)
        (data as? ActionScreenDataProvider)?.action?.let { action ->
            view.setCLickListener { (action as? (String) -> Unit)?.invoke(dto.identifier.orEmpty()) }
        }
        return view
    }

    private fun setText(view: SBSRowDetail, accessory: Accessory, textProps: TextProps?) {
        if (textProps == null) {
            view.setAccessoryVisibility(accessory)
            return
        }
        // The text is localized for packageName, the colour is mapped only when present, and the
        // typography is passed unchanged.
        view.setTextViewAttributes(
            accessory,
            SBSRowDetail.TextViewAttributes(
                LocalizationUtils.getLocalizedString(packageName, textProps.text),
                textProps.color?.let { SBSColorMapper.getColor(it) },
                textProps.typography
            )
        )
        view.setAccessoryText(accessory)
    }

    private fun setImage(view: SBSRowDetail, accessory: Accessory, image: String?) {
        // Blank names never reach IconUtils: image = "" gives a null drawable and the fallback
        // below, as does a name that IconUtils resolves to null.
        val drawable = image?.takeIf { it.isNotEmpty() }?.let { IconUtils.getIconDrawable(context, it) }
        if (drawable != null) {
            view.setAccessoryImage(accessory, drawable)
        } else {
            view.setAccessoryVisibility(accessory)
        }
    }

    /**
     * Enables or disables taps on the row.
     */
    fun setEnabled(enabled: Boolean) {
        rowDetail?.isEnabled = enabled
        rowDetail?.isClickable = enabled
        // setEnabled(false) dims the row to 0.5; setEnabled(true) restores 1.
        rowDetail?.alpha = if (enabled) 1f else 0.5f
    }

    fun setEndImageColor(color: Int) {
        rowDetail?.setAccessoryImageTint(Accessory.END_IMAGE, color)
    }

    /**
     * Replaces the start bottom text, keeping the configured colour and typography.
     */
    fun setBottomText(text: String?) {
        // Colour and typography come from the configured start bottom text and are null when it is
        // absent; unlike in setText, the new text is not localized.
        val bottom = props?.startAccessories?.bottomText
        rowDetail?.setTextViewAttributes(
            Accessory.START_BOTTOM_TEXT,
            SBSRowDetail.TextViewAttributes(text, bottom?.color?.let { SBSColorMapper.getColor(it) }, bottom?.typography)
        )
        rowDetail?.setAccessoryText(Accessory.START_BOTTOM_TEXT)
    }
}
