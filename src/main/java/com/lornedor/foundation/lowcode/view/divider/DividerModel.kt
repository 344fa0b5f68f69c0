/*
 * Renders a divider design element: the element's JSON props are parsed into DividerProps when the
 * model is built, and createView returns a new SBSDivider that shows the localized text from those
 * props when it is present.
 */
package com.lornedor.foundation.lowcode.view.divider

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.DividerProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class DividerModel(private val packageName: LowCodeController.PACKAGE,
                   private val dto: SBSDesignElementDTO,
                   private val context: Context,
                   private val data: ViewModelFactory.ScreenDataProvider) : SBSDesignElementModel {

    private val props = Gson().fromJson(dto.props, DividerProps::class.java)

    private fun localize(value: String): String {
        return LocalizationUtils.getLocalizedString(packageName, value)
    }

    override fun createView(): View {
        val v = SBSDivider(context, null)
        // A null text leaves the divider without text; a non-null one is used as a localization
        // key.
        props.text?.let { text -> v.setText(localize(text)) }
        return v
    }
}
