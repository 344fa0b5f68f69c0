/*
 * Fragment form of the navigation screen, built in onViewCreated from the arguments that
 * defaultFragment writes. The package is read first because the header title and menu labels are
 * localized with it. Unlike NavigationActivity, it drops "screen" entries that have no destination
 * intent. It also logs an analytics event before routing each tapped entry, and its logout button
 * is routed like any other entry. Each resume reports the screen name "more" and turns blur off.
 */
package com.lornedor.foundation.lowcode.view.navigation

import android.os.Bundle
import android.view.View
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.NavigationScreenDataProvider
import com.lornedor.foundation.lowcode.controller.RoutingNavigationItem
import com.lornedor.foundation.lowcode.view.menu.SubMenuButtonModel
import com.lornedor.foundation.lowcode.view.menu.SubMenuModel

open class NavigationFragment : MainFragment() {
    /**
     * Set only from the "packageName" argument, and it must be set before setupHeader runs.
     */
    private lateinit var packageName: LowCodeController.PACKAGE
    private fun setupHeader(dto: SBSNavigationElementDTO) {
        header?.run() {
            setHeaderStyle(SBSHeader.HeaderStyle.fromValue(dto.headerVariant))
            setNavigationIconByString(null)
            setTitleText(LocalizationUtils.getLocalizedString(packageName, dto.title))
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning to this fragment reports the screen again.
        updateScreenName("more")
        setBlurEnabled(false)
    }

    private fun initUI(dto: List<SBSNavigationElementDTO>) {
        val listContent = dto.filter {
            it.actionType != "logout"
        }
        val logout = dto.filter {
            it.actionType == "logout"
        }
        if (listContent.isNotEmpty()) {
            // Screen entries are only shown when a destination intent exists for them
            val availableContent = listContent.filter {
                if (it.actionType == "screen") {
                    // The check uses the configured navigationDestination, which may differ from
                    // the interface instance that created this fragment. The intent it builds is
                    // discarded.
                    ApplicationConfiguration.getInstance().navigationDestination.getNavigationIntent(it, requireContext()) != null
                } else true
            }
            SubMenuModel(
                packageName,
                availableContent, requireContext(),
                NavigationScreenDataProvider {
                    val bundle = Bundle()
                    bundle.putString("category", "More")
                    // For "link" entries the title is used. Otherwise the reference is used,
                    // falling back to the title when null. For example, reference "profile_screen"
                    // with title "Profile" gives "profile_screen".
                    bundle.putString("sub_category", if(it.actionType == "link") it.title else it.reference ?: it.title)
                    bundle.putString("click_type", "select")
                    // The event name is the same string as sub_category, logged before navigation
                    // starts.
                    SBSFoundation.analyticsManager.logEvent(if(it.actionType=="link") it.title else it.reference ?: it.title,bundle)
                    RoutingNavigationItem.navigate(requireContext(), it)
                }
            ).buildView().let {
                addToListContainer(it)
            }
        }
        if (logout.isNotEmpty()) {
            // Only the first "logout" child becomes a button.
            val logoutDTO = logout[0]
            val logoutView = SubMenuButtonModel(
                packageName, logoutDTO, requireContext(),
                NavigationScreenDataProvider {
                    RoutingNavigationItem.navigate(requireContext(), it)
                }
            ).createButton()
            // If bottomLayout is null, the logout button is built but never shown.
            bottomLayout?.addView(logoutView)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null arguments leave the fragment with no header setup and no content.
        arguments?.run {
            (getSerializable("packageName") as? LowCodeController.PACKAGE)?.run() {
                this@NavigationFragment.packageName = this
            }
            (getSerializable("KEY_NAVIGATION") as? SBSNavigationElementDTO)?.run {
                setupHeader(this)
                this.children?.let {
                    initUI(it)
                }
            }
        }
    }

    companion object
}
