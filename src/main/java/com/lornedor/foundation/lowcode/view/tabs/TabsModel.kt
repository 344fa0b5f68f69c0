/*
 * Builds the tab bar for a low-code screen element from its JSON props and the tabs supplied by
 * the screen's data provider. Tabs and the selection listener are read once at construction, and
 * createView decides whether the bar is shown.
 */
package com.lornedor.foundation.lowcode.view.tabs

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSTabLayout
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.TabsProps
import com.lornedor.foundation.lowcode.controller.TabsDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class TabsModel(dto: SBSDesignElementDTO,
                private val context: Context,
                data: ViewModelFactory.ScreenDataProvider) : SBSDesignElementModel {

    /**
     * Gson maps the element's raw JSON props onto TabsProps; only hideIfSingleTab is read here.
     */
    private val tabsProps: TabsProps = Gson().fromJson(dto.props, TabsProps::class.java)
    private var tabs: List<SBSTabLayout.SBSTab>? = null
    private var onTabSelected: ((SBSTabLayout.SBSTab) -> Unit)? = null

    /**
     * Tabs and listener stay null unless the provider also implements TabsDataProvider, in which
     * case the view is built with no tabs and is hidden.
     */
    init {
        (data as? TabsDataProvider)?.let {
            this.tabs = it.getTabs()
            this.onTabSelected = it.getTabSelectionListener() as? (SBSTabLayout.SBSTab) -> Unit
        }
    }

    override fun createView(): View {
        val sbsTabLayout = SBSTabLayout(
            onTabSelected,
            tabs ?: listOf(), context, null
        )

        // No tabs, or exactly one tab with hideIfSingleTab set, gives GONE; a null hideIfSingleTab
        // counts as false, so a single tab is then shown.
        sbsTabLayout.visibility = if (tabs?.isNotEmpty() == true){
            if (tabs?.size == 1 && tabsProps.hideIfSingleTab == true){
                View.GONE
            }else {
                View.VISIBLE
            }
        } else {
            View.GONE
        }

        return sbsTabLayout
    }

}
