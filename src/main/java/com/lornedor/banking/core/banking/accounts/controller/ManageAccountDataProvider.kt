/*
 * Backs the manage-account screen: a details list whose menu is always enabled and filtered by the
 * account's allowed product features, whose info panel text and type come from the constructor,
 * and whose screen details come from EntitiesScreenDetailsProvider. Menu item taps go to itemClick
 * through getMenuAction.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.banking.application.banking.designElements.EntitiesDataProvider
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.lowcode.custom.extensibility.EntitiesScreenDetailsProvider
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.InfoPanelDataProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.MenuDataProvider
import com.lornedor.foundation.lowcode.controller.MenuItem
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class ManageAccountDataProvider(
    override val objectDataProvider: ObjectDataProvider?,
    override val iconClicked: ((Any?) -> Any?)?,
    override val bottomLabelClicked: (() -> Any?)?,
    private val itemClick: (Any?) -> Any?,
    private val defaultTextKey: String = "",
    override val detailListException: Exception? = null,
    override val itemClicked: ((Any?) -> Any?)? = null,
    private val manageAccountStateInfoPanelText: String?,
    private val manageAccountStateInfoPanelType: SBSInformationPanel.PanelType?
) : ScreenDataProvider, BankingDetailsDataProvider, LabelScreenDataProvider,
    MenuDataProvider, InfoPanelDataProvider, ScreenDetailsProvider {

    override fun isMenuEnabled(): Boolean = true

    // Keeps only the menu entries listed in the account's allowed product features.
    override fun filterMenuItems(items: List<MenuItem>): List<MenuItem>? {
        // Only an AccountDataProvider source yields features; any other source, or a null list,
        // gives null here and so removes every item.
        val allowedProductFeatures = (objectDataProvider as? AccountDataProvider)?.account?.allowedProductFeatures
        // Each item must be an SBSNavigationElementDTO or the cast throws; its identifier is
        // matched against the features.
        return items.filter { item ->
            return@filter allowedProductFeatures?.contains((item as SBSNavigationElementDTO).identifier) ?: false
        }
    }

    /**
     * Returns null; this provider builds no items of its own, it only filters.
     */
    override fun getMenuItems(): List<MenuItem>? = null
    /**
     * Rebuilt on each read; an object source that isn't an EntitiesDataProvider passes a null
     * account.
     */
    override val details: Map<String, Any>
        get() {
            return EntitiesScreenDetailsProvider(
                ( (objectDataProvider as? EntitiesDataProvider)?.account)
            ).details
        }

    override val labelSubtitle: String
        get() = defaultTextKey

    /**
     * The constructor's panel text, if non-null, replaces infoText; identifier is ignored.
     */
    override fun getInfoText(infoText: String, identifier: String?): String {
        return BankingLowcodeHelper.localizeText(manageAccountStateInfoPanelText?: infoText)
    }

    override fun getPanelType(): SBSInformationPanel.PanelType? = manageAccountStateInfoPanelType

    override fun getMenuAction(): ActionCallback = itemClick

}
