package com.lornedor.foundation.lowcode.view.rowdetail

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.lowcode.props.RowDetailItemTemplate
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.RowDetailListProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel

/**
 * A list of row details in a panel, under an optional header title. Rows come from the
 * RowDetailDataProvider: its own rows for the mappings, else its fixed list, else one row per
 * mapping; its rowDetailLiveData replaces them when it emits.
 */
class RowDetailListModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider?
) : SBSDesignElementModel {

    private val props: RowDetailListProps = Gson().fromJson(dto.props, RowDetailListProps::class.java)
    private val provider: RowDetailDataProvider? = data as? RowDetailDataProvider
    private var adapter: RowDetailListAdapter? = null

    private fun rows(): ArrayList<RowDetail> {
        val mappings = dto.mappings
        provider?.let { p ->
            mappings?.let { p.createRowDetails(it) }?.let { return it }
            p.rowDetailList?.let { return ArrayList(it) }
            if (mappings != null) {
                return ArrayList(mappings.mapNotNull { p.createRowDetail(dto.identifier, it, packageName) })
            }
        }
        return ArrayList()
    }

    override fun createView(): View {
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        props.headerTitle?.let { title ->
            layout.addView(SBSTextView(context, null).apply {
                text = LocalizationUtils.getLocalizedString(packageName, title)
                props.headerTemplate?.let {
                    setStyle(it.typography)
                    setTextColor(SBSColorMapper.getColor(it.color))
                }
            })
        }
        val rows = rows()
        val listAdapter = RowDetailListAdapter(
            rows,
            props.itemTemplate ?: Gson().fromJson("{}", RowDetailItemTemplate::class.java),
            context,
            provider?.onItemTapped,
            provider?.toggleAction,
            provider?.toggleInitState,
            provider?.canToggle,
            // A row's info text (e.g. a consent's "more info") reports the row's key, as its switch does.
            provider?.rowDetailErrorAction?.let { action -> { position -> action(mapOf("identifier" to (rows.getOrNull(position)?.color ?: ""))) } },
            null
        )
        adapter = listAdapter
        val recyclerView = RecyclerView(context).apply {
            this.adapter = listAdapter
            layoutManager = LinearLayoutManager(context)
            // The list scrolls with the screen, not on its own.
            isNestedScrollingEnabled = false
        }
        layout.addView(createPanel(context, recyclerView))
        (context as? LifecycleOwner)?.let { owner ->
            provider?.rowDetailLiveData?.observe(owner) { listAdapter.updateItems(it, true) }
        }
        return layout
    }

    /**
     * The adapter of the last view built, or null before createView.
     */
    fun getAdapter(): RowDetailListAdapter? = adapter
}
