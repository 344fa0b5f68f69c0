/*
 * Builds a label with a title and an optional hint from a design element's props. When the data
 * provider is a LabelScreenDataProvider, the constructor resolves the title and hint from the
 * element's mappings. These resolved values take precedence over the props text in createView and
 * in both getters. Alignment, variant and color come from the props, with LEFT and BODY_REGULAR as
 * the defaults.
 */
package com.lornedor.foundation.lowcode.view.label

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSUILabel
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.LabelProps
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class LabelModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider?,
) : SBSDesignElementModel {

    private val props: LabelProps = dto.props.let {
        Gson().fromJson(it, LabelProps::class.java)
    }
    private var screenDataProvider: LabelScreenDataProvider? = null

    /**
     * An empty string means no mapped value, and the getters then fall back to the props text. So
     * a mapping that resolves to an empty string behaves the same as having no mapping.
     */
    private var titleText: String = ""
    private var hintText: String = ""

    init {
        when (data) {
            is LabelScreenDataProvider -> {
                screenDataProvider = data
                val labelDataProvider = DataProvider(packageName, data.objectDataProvider)
                if (!dto.mappings.isNullOrEmpty()) {
                    // When labelText is set, only mapping groups whose type equals it are kept;
                    // otherwise all groups are used. For example, labelText "B" with groups typed
                    // A and B keeps just the B group. If no group matches, the list is empty and
                    // both texts stay empty.
                    val fields =
                        dto.mappings.takeIf { data.labelText != null }?.filter {
                            it.type == data.labelText
                        } ?: dto.mappings
                    // Only the first group is read: its first field becomes the title and its
                    // second the hint, and any further fields are ignored.
                    fields?.getOrNull(0)?.fields?.forEachIndexed { index, mapping ->
                        if (index == 0) {
                            titleText = labelDataProvider.resolveValue(mapping)
                        }
                        if (index == 1) {
                            hintText = labelDataProvider.resolveValue(mapping)
                        }
                    }
                }
            }
        }
    }

    override fun createView(): View {
        val label = SBSUILabel(context, null)
        val titleText: String = getTitleText()
        label.setTitleText(titleText)
        label.setTitleAlignment(props.alignment?.let {
            SBSTextView.SBSTextViewAlignment.fromLabel(it)
        } ?: SBSTextView.SBSTextViewAlignment.LEFT)
        label.setTitleStyle(props.variant?.let {
            SBSTextView.SBSTextViewStyle.fromLabel(it)
        } ?: SBSTextView.SBSTextViewStyle.BODY_REGULAR)
        props.color?.let { label.setTitleColor(SBSColorMapper.getColor(it)) }
        // The hint is shown only if the props or the mappings supply one. A labelSubtitle alone
        // does not make it visible, even though getHintText would return it.
        if (!props.hintText.isNullOrBlank() || hintText.isNotBlank()) {
            label.setHintVisible(true)
            label.setHintText(getHintText())
            label.setHintAlignment(
                SBSTextView.SBSTextViewAlignment.fromLabel(props.hintAlignment)
                    ?: SBSTextView.SBSTextViewAlignment.LEFT
            )
            label.setHintStyle(
                SBSTextView.SBSTextViewStyle.fromLabel(props.hintVariant)
                    ?: SBSTextView.SBSTextViewStyle.BODY_REGULAR
            )
            props.hintColor?.let { label.setHintColor(SBSColorMapper.getColor(it)) }
        }
        // The content description uses the resolved title, so it matches the displayed text.
        UniqueLocatorUtils.setContentDescription(label, titleText)
        return label
    }

    /**
     * The order is: the mapped hint, then the localized props hintText, or, if that is empty, the
     * provider's labelSubtitle, and finally an empty string.
     */
    fun getHintText(): String {
        if (hintText.isEmpty()) {
            return LocalizationUtils.getLocalizedString(
                packageName,
                if (!props.hintText.isNullOrEmpty()) props.hintText else screenDataProvider?.labelSubtitle
                    ?: ""
            )
        } else {
            return hintText
        }
    }

    fun getTitleText(): String {
        // Falls back the same way as getHintText when the props text is null or empty. That
        // includes falling back to labelSubtitle, not to a separate title field.
        if (titleText.isEmpty()) {
            return LocalizationUtils.getLocalizedString(
                packageName,
                if (!props.text.isNullOrEmpty()) props.text else screenDataProvider?.labelSubtitle
                    ?: ""
            )
        } else {
            return titleText
        }
    }

}
