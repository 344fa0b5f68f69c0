/*
 * Builds a light panel holding a vertical list of navigation elements and decides what a tap on
 * each one does. Elements whose action type counts as custom go to the action provider from the
 * application configuration; all others go to the click action of a navigation screen data
 * provider, when data is one. Each buildView call creates a new panel, layout and list.
 */
package com.lornedor.foundation.lowcode.view.menu

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.NavigationScreenDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.custom.extensibility.isCustomActionType
import com.lornedor.foundation.lowcode.view.ViewModelFactory

internal open class SubMenuModel(private val packageName: LowCodeController.PACKAGE, private val dtoList: List<@JvmSuppressWildcards SBSNavigationElementDTO>,
                            private val context: Context,
                            val data: ViewModelFactory.ScreenDataProvider) : SBSDesignElementModel {

   /**
    * Stays null when data is not a navigation screen provider, and then taps on non-custom
    * elements do nothing.
    */
   private var itemClickListener: ((SBSNavigationElementDTO) -> Unit)? = null

    init {
        // Only navigation screens provide a click action for the menu items
        (data as? NavigationScreenDataProvider)?.let {
            itemClickListener = it.action
        }
    }

    private fun createRecyclerView(): RecyclerView {
        return RecyclerView(context).apply {
            adapter = SubMenuListAdapter(packageName, dtoList) { element ->
                if (isCustomActionType(element.actionType)) {
                    element.reference?.let {
                        // Here this.context is the RecyclerView's context, which is the context
                        // given to this model; data is passed only if it also provides screen
                        // details, otherwise null.
                        ApplicationConfiguration.getInstance().lowCodeDependencies?.actionProvider?.execute(it,
                                this.context,
                                data as? ScreenDetailsProvider,
                                element.title)
                    }
                } else {
                    itemClickListener?.invoke(element)
                }
            }

            layoutManager = LinearLayoutManager(context)
            // Turning nested scrolling off stops the list from passing nested scroll events to an
            // enclosing scrolling parent.
            isNestedScrollingEnabled = false
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)

            UniqueLocatorUtils.setContentDescriptionFromResource(this, R.string.g0)
        }
    }

    fun buildView(): View {
        return SBSPanel(context, null).apply {
            setStyle("light")
            addView(LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.VERTICAL

                // The list is added with full width and content height, so its rows decide how
                // tall it is inside the panel.
                addView(createRecyclerView(),
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
            })
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object
}
