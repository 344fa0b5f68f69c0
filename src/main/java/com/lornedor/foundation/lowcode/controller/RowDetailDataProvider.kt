package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

/**
 * Every member has a default, so implementers override only what their screen uses.
 */
interface RowDetailDataProvider: ViewModelFactory.ScreenDataProvider, PaginationCallbacks {

    val rowSelectionAction: ((List<String>, Set<Int>) -> Unit)?
        get() = null
    val rowDetailList: ArrayList<RowDetail>?
        get() = null
    val rowDetailMap: Map<String, ArrayList<RowDetail>>?
        get() = null
    val rowDetailLiveData: LiveData<ArrayList<RowDetail>>?
        get() = null

    val rowDetailCallback: ((Map<String, Any>?) -> Unit)?
        get() = null
    val rowDetailHeaderAction: ((Map<String, Any>?) -> Unit)?
        get() = null
    val rowDetailErrorAction: ((Map<String, Any>?) -> Unit)?
        get() = null

    val onItemTapped: ((RowDetail, Int) -> Unit)?
        get() = null

    /**
     * Null by default; DataProvider then has no object to look keys up in.
     */
    val objectDataProvider: ObjectDataProvider?
        get() = null

    val isRowDetailEnabled: Boolean
        get() = false

    /**
     * Fields 0, 1 and 2 become footer, unit and title; a missing field is passed on as null.
     */
    fun createRowDetail(
        identifier: String?,
        mapping: SBSMapping,
        packageType: LowCodeController.PACKAGE
    ): RowDetail? {
        val provider = DataProvider(packageType, objectDataProvider)
        return RowDetail().apply {
            this.footer = provider.resolveValue(mapping.fields?.getOrNull(0))
            this.unit = provider.resolveValue(mapping.fields?.getOrNull(1))
            this.title = provider.resolveValue(mapping.fields?.getOrNull(2))
        }.takeIf {
            // A row is only shown when both values are filled
            !it.title.isNullOrBlank() && !it.unit.isNullOrBlank()
        }
    }

    /**
     * Null unless a provider builds its rows from the mappings.
     */
    fun createRowDetails(mappings: List<SBSMapping>): ArrayList<RowDetail>? = null

    val rowDetailTapAction: ((Map<String, Any>?) -> Unit)?
        get() = null

    /** Switch rows (item template endToggle): the state of each switch by its key, null without switches. */
    val toggleInitState: Map<String, Boolean>?
        get() = null

    /**
     * Whether the switch of a key flips at once; by default a tap hands the key to rowDetailTapAction
     * (as "identifier") and the switch waits for the screen to redraw.
     */
    val canToggle: ((String) -> Boolean)?
        get() = rowDetailTapAction?.let { tap -> { key -> tap(mapOf("identifier" to key)); false } }

    /** A switch tapped: (the state asked for, its key). */
    val toggleAction: ((Pair<Boolean, String>) -> Unit)?
        get() = null

}
