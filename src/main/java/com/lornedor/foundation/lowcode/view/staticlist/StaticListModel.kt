/*
 * Builds a static list view from a design element. The props JSON supplies typography and colours
 * for the title and bullets, while the text comes from the screen's data provider. The first
 * mapping's field keys are resolved in order: the first value becomes the title and the rest
 * become the options. Without a provider, or when no values are resolved, a list view with no data
 * set is returned.
 */
package com.lornedor.foundation.lowcode.view.staticlist

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSStaticList
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSStaticListProps
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class StaticListModel(
    @Suppress("unused") private val packageName: LowCodeController.PACKAGE,
    private val elementDto: SBSDesignElementDTO,
    private val context: Context,
    private val screenData: ViewModelFactory.ScreenDataProvider?,
) : SBSDesignElementModel {

    /**
     * Only screen data that also implements DataProvider supplies text; any other provider, or
     * null, leaves this null.
     */
    private val dataProvider: DataProvider? = screenData as? DataProvider
    private val staticListProps: SBSStaticListProps =
        Gson().fromJson(elementDto.props, SBSStaticListProps::class.java)

    // First resolved value is the list title, the rest are the options
    private fun buildOptions(): List<String>? {
        // Null here stands for "no provider"; createView treats it the same as an empty list.
        val provider = dataProvider ?: return null
        val list = mutableListOf<String>()
        // Only the first mapping is read. Missing mappings or fields give an empty list.
        elementDto.mappings?.firstOrNull()?.fields?.forEach { key ->
            list.add(provider.resolveValue(key))
        }
        return list;
    }

    override fun createView(): View {
        val view = SBSStaticList(context, null)
        val options = buildOptions()
        if (!options.isNullOrEmpty()) {
            val title = options[0]
            // For resolved values [T, a, b] the title is T and the options are [a, b]. A single
            // value gives subList(1, 1), so the title is shown with no options.
            val values = options.subList(1, options.size)
            // Unknown or missing typography labels fall back to BODY_REGULAR.
            val titleStyle = SBSTextView.SBSTextViewStyle.fromLabel(staticListProps.itemTemplate.title.typography) ?: SBSTextView.SBSTextViewStyle.BODY_REGULAR
            val optionStyle = SBSTextView.SBSTextViewStyle.fromLabel(staticListProps.itemTemplate.bullet.typography) ?: SBSTextView.SBSTextViewStyle.BODY_REGULAR
            view.setListData(title, values, titleStyle, optionStyle)
            // Colours are set only when present; otherwise the view keeps its own text colours.
            staticListProps.itemTemplate.title.color?.let {
                view.setTitleTextColor(SBSColorMapper.getColor(it))
            }
            staticListProps.itemTemplate.bullet.color?.let {
                view.setOptionTextColor(SBSColorMapper.getColor(it))
            }
        }
        return view
    }
}
