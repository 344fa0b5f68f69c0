/*
 * Shows one navigation element as a full-screen activity, fed by the extras that getDefaultIntent
 * writes. onCreate first sets the package, then builds the header from the element, then splits
 * its children into a menu list and one logout button. The package must be read before the header
 * because the title is localized with it. A loading indicator is shown during onCreate and hidden
 * on every onResume.
 */
package com.lornedor.foundation.lowcode.view.navigation

import android.os.Bundle
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.NavigationScreenDataProvider
import com.lornedor.foundation.lowcode.controller.RoutingNavigationItem
import com.lornedor.foundation.lowcode.view.menu.SubMenuButtonModel
import com.lornedor.foundation.lowcode.view.menu.SubMenuModel

class NavigationActivity : MainActivity() {
    /**
     * Set only from the "packageName" extra. If that extra is absent, any later read throws.
     */
    private lateinit var packageName: LowCodeController.PACKAGE
    private fun initHeader(dto: SBSNavigationElementDTO) {
        header?.run() {
            setSupportActionBar(this)
            setHeaderStyle(SBSHeader.HeaderStyle.fromValue(dto.headerVariant))
            setTitleText(LocalizationUtils.getLocalizedString(packageName, dto.title))
            this@NavigationActivity.setupHeader()
        }
    }

    private fun initUI(dto: List<SBSNavigationElementDTO>) {
        val listContent = dto.filter {
            // Children are split by actionType. For example, [screen, link, logout] gives a
            // two-entry list and one logout button.
            it.actionType != "logout"
        }
        val logout = dto.filter {
            it.actionType == "logout"
        }
        if (listContent.isNotEmpty()) {
            val listMenu = SubMenuModel(
                packageName, listContent, this,
                NavigationScreenDataProvider {
                    // Each list tap is routed with this activity as the context.
                    RoutingNavigationItem.navigate(
                        this@NavigationActivity, it
                    )
                }
            ).buildView()
            this.addToContent(listMenu)
        }
        if (logout.isNotEmpty()) {
            // Only the first "logout" child becomes a button, and any further ones are ignored.
            val logoutDTO = logout[0]
            val logoutView = SubMenuButtonModel(
                packageName, logoutDTO, this,
                NavigationScreenDataProvider {
                    // Tapping the button here only empties the bottom layout. It does not pass the
                    // element to RoutingNavigationItem.
                    bottomLayout?.removeAllViews()
                }
            ).createButton()
            this.addBottomView(logoutView)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLoadingVisible(true)
        // With no extras, or extras of the wrong type, the screen stays empty with its loading
        // indicator until onResume.
        intent.extras?.run {
            (getSerializable("packageName") as? LowCodeController.PACKAGE)?.run {
                this@NavigationActivity.packageName = this
            }
            (getSerializable("KEY_NAVIGATION") as? SBSNavigationElementDTO)?.run {
                initHeader(this)
                // Null children leave a screen with only the header.
                this.children?.let {
                    initUI(it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setLoadingVisible(false)
    }


}
