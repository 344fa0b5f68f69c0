/*
 * Builds a bottom navigation bar with one tab per navigation element, up to the view's item limit.
 * The tap action and the initially selected element come only from a
 * NavigationBarScreenDataProvider. Each tab's menu item id is its index in the list, so a tap maps
 * straight back to dto[itemId]. Tab titles are localized with the package, and icons come from
 * IconUtils.
 */
package com.lornedor.foundation.lowcode.view.navigation

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.navigation.NavigationBarView
import com.lornedor.components.atoms.SBSBottomNavigationView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.NavigationBarScreenDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

open class NavigationModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: List<SBSNavigationElementDTO>,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider,
) : SBSDesignElementModel {
    /**
     * Assigned only when data is a NavigationBarScreenDataProvider. With any other provider,
     * tapping a tab throws UninitializedPropertyAccessException.
     */
    private lateinit var action: (SBSNavigationElementDTO) -> Unit

    /**
     * It stays null without a NavigationBarScreenDataProvider, and that makes the first tab the
     * selected one.
     */
    private var selectedItem: SBSNavigationElementDTO? = null

    init {
        if (data is NavigationBarScreenDataProvider) {
            action = data.action
            selectedItem = data.selectedTab
        }

    }

    /**
     * This is evaluated when called, and indexOf compares with equals. A selected element at
     * position 2 gives 2, while null or an element not in the list gives -1, which becomes 0.
     */
    private val selectedTabIndex = {
        dto.indexOf(selectedItem).let { if (it == -1) 0 else it }
    }

    override fun createView(): View {
        val bottomNav = SBSBottomNavigationView(context, null).also { navView ->
            navView.run {
                // Elements beyond maxItemCount get no tab. The index doubles as the item id, which
                // keeps ids equal to list positions.
                dto.take(maxItemCount).forEachIndexed { index, navigationElementDTO ->
                    val navBarTabText = navigationElementDTO.title.localizeNavBarText()
                    menu.add(0, index, 0, navBarTabText)
                        .setIcon(
                            navigationElementDTO.icon?.let {
                                IconUtils.getIconDrawable(context,it)
                            }
                        )
                    // Icons whose name starts with "custom" keep their own colours through a null
                    // tint mode, and all other icons are tinted with SRC_ATOP.
                    if (navigationElementDTO.icon?.startsWith("custom") == true){
                        menu.getItem(index).iconTintMode= null
                    } else {
                        menu.getItem(index).iconTintMode = PorterDuff.Mode.SRC_ATOP
                    }
                    // Screen readers hear the localized title followed by a string resource.
                    menu.getItem(index).contentDescription = navBarTabText + " " + context.resources.getString(R.string.D)
                }
                setOnNavigationItemSelectedListener {
                    // The id equals the list index because tabs were added in order from index 0.
                    action(dto[it.itemId])
                    setupColors(it.itemId)
                    // Returning true lets the bar mark the tapped item as selected.
                    true
                }
                labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                selectedItemId = R.id.E
                // The colours follow selectedTabIndex, not the selectedItemId set just above.
                with(selectedTabIndex()) {
                    setupColors(this)
                }
            }
        }
        return bottomNav
    }

    private fun String.localizeNavBarText(): String {
        return LocalizationUtils.getLocalizedString(packageName, this)
    }

    companion object
}
