package com.lornedor.foundation.lowcode.view

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO

abstract class ViewModelFactory {

    interface ScreenDataProvider {}

    /**
     * Subclasses turn a screen's configured design elements into view models.
     */
    abstract fun createViewModels(dtos: List<SBSDesignElementDTO>): List<SBSViewModel>

}
