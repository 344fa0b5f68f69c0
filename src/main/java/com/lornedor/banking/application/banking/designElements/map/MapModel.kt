/*
 * Builds the map design element's view: the screen data provider must also be a MapDataProvider,
 * the element's JSON props are parsed with Gson, and both go to MapView.
 */
package com.lornedor.banking.application.banking.designElements.map

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.banking.core.banking.designelements.entities.lowcode.MapModelProps
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class MapModel(
    private val dto: SBSDesignElementDTO, private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {
    override fun createView(): View {
        // If the provider is not a MapDataProvider, the failure is logged and an empty placeholder
        // View is returned instead of a map.
        val typedData = (data as? MapDataProvider) ?: kotlin.run {
            SBSLogger.error(
                "MapModel",
                "createView(): MapDataProvider object not provided."
            )
            return View(context)
        }
        // Gson returns null for a null or empty props string, and the !! then throws instead of
        // building a map.
        val props = Gson().fromJson(dto.props, MapModelProps::class.java)!!
        return MapView(props, typedData, context)
    }
}
