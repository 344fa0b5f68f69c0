package com.lornedor.foundation.lowcode.view

import android.view.View
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO

abstract class ViewModelFactory {

    interface ScreenDataProvider {}

    /**
     * Subclasses turn a screen's configured design elements into view models.
     * Each model builds its element's view through createViews when asked.
     */
    open fun createViewModels(dtos: List<SBSDesignElementDTO>): List<SBSViewModel> =
        dtos.map { dto -> SBSViewModel { createViews(listOf(dto)).firstOrNull() } }

    /**
     * Builds the views of the given design elements, in order; elements without a view are left out.
     */
    abstract fun createViews(dtos: List<SBSDesignElementDTO>): List<View>

}
