/*
 * Builds the information panel list element: props are parsed from the design JSON when the model
 * is constructed. createView returns an InformationPanelListView only when the screen's data
 * provider implements InfoPanelListDataProvider; otherwise it logs an error and returns an empty
 * View.
 */
package com.lornedor.foundation.lowcode.view.informationpanel

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.InformationPanelListProps
import com.lornedor.foundation.lowcode.controller.InfoPanelListDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class InformationPanelListModel(
    private val packageName: LowCodeController.PACKAGE,
    private val designDto: SBSDesignElementDTO,
    private val context: Context,
    private val dataProvider: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    /**
     * Gson returns null for empty JSON, so the fallback parses "{}" to get a props object with no
     * fields set.
     */
    private var props: InformationPanelListProps = Gson().fromJson(designDto.props, InformationPanelListProps::class.java)
        ?: Gson().fromJson("{}", InformationPanelListProps::class.java)

    override fun createView(): View {
        val provider = dataProvider as? InfoPanelListDataProvider
        return if (provider != null) {
            InformationPanelListView(context, props, provider)
        } else {
            SBSLogger.error("InformationPanelListModel", "createView: InfoPanelListDataProvider not provided")
            // A blank View is still returned, so createView never yields null.
            View(context)
        }
    }
}
