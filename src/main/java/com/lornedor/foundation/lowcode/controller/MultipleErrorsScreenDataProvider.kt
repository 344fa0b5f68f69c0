/*
 * Turns a list of feedback errors into error info panels for a screen with sticky buttons. Each
 * panel's text comes from the package's localized error map, keyed by the lowercased error code.
 */
package com.lornedor.foundation.lowcode.controller

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.components.molecules.SBSStickyButton
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.error.SBSErrorResponse
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.informationpanel.InfoPanelListItem
import java.util.Locale

class MultipleErrorsScreenDataProvider(private val context: Context,
                                       private val packageName: LowCodeController.PACKAGE,
                                       private val feedbackErrorsList: List<SBSErrorResponse.Feedback>?,
                                       topButtonAction: (String) -> Unit, bottomButtonAction: ((String) -> Unit)?) :
                                       StickyButtonDataProvider(topButtonAction, bottomButtonAction), ViewModelFactory.ScreenDataProvider, InfoPanelListDataProvider {

    override fun getPanels(): ArrayList<InfoPanelListItem>? {
        feedbackErrorsList?.let {
            val panels = ArrayList<InfoPanelListItem>()
            for (error in it) {
                val panel = InfoPanelListItem()
                // Locale.ROOT keeps the key the same whatever the device language. With no
                // matching entry, a code "ABC" falls back to the text "abc".
                panel.text = LocalizationUtils.getErrorMap(packageName, error.code.lowercase(Locale.ROOT))[error.code.lowercase(Locale.ROOT)]?.second ?: error.code.lowercase(Locale.ROOT)
                panel.panelType = SBSInformationPanel.PanelType.ERROR
                panels.add(panel)
            }
            return panels
        }
        // A null error list gives an empty panel list, not null.
        return ArrayList<InfoPanelListItem>()
    }

    override fun getButtonActionData(topButtonAction: String?, bottomButtonAction: String?): LiveData<Pair<SBSStickyButton.ButtonOrder, Boolean>>? {
        // Each call returns a new LiveData that is already set, and both action arguments are
        // ignored.
        val actionData = MutableLiveData<Pair<SBSStickyButton.ButtonOrder, Boolean>>()
        actionData.value = Pair(SBSStickyButton.ButtonOrder.BOTTOM, false)
        return actionData
    }
}
