/*
 * Builds a full-width button for one navigation element, showing its localized title, which also
 * serves as the content description. A tap passes the element to the action of a
 * NavigationScreenDataProvider. With any other provider the button does nothing when tapped.
 */
package com.lornedor.foundation.lowcode.view.menu

import android.graphics.Color
import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.NavigationScreenDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

open class SubMenuButtonModel(
    private val packageName: LowCodeController.PACKAGE,
    private val navigationElement: SBSNavigationElementDTO,
    private val context: Context,
    private val screenDataProvider: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    /**
     * Captured once at construction, so later changes to the provider's action are not seen.
     */
    private var onItemClick: ((SBSNavigationElementDTO) -> Unit)? = null

    init {
        if (screenDataProvider is NavigationScreenDataProvider) {
            onItemClick = screenDataProvider.action
        }
    }

    /**
     * Each call builds a new button, and clicks from every copy go to the same action.
     */
    fun createButton(): View {
        return SBSButton(context, null).apply {
            initButton(this)
        }
    }

    /**
     * Uses the secondary style on a background of the theme's status bar color, or white when that
     * color is unset, with a layout that matches the parent's width.
     */
    private fun initButton(button: SBSButton) {
        button.setButtonStyle(SBSButton.ButtonStyle.SECONDARY)
        button.setContainerBackground(ThemeConfig.statusBarColor ?: Color.WHITE)
        button.setOnClickListener { _ ->
            onItemClick?.invoke(navigationElement)
        }
        val buttonTitle = LocalizationUtils.getLocalizedString(packageName, navigationElement.title)
        button.text = buttonTitle
        UniqueLocatorUtils.setContentDescription(button, buttonTitle)
        button.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }
}
