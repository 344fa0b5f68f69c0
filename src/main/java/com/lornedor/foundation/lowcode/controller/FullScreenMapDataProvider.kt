package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData

/**
 * The alert's icon type and its label values, in mapping order.
 */
typealias MapModel = Pair<String?, List<String>>

interface FullScreenMapDataProvider {
    /**
     * By default there is no map data and the map is hidden.
     */
    fun getMapData(): LiveData<MapModel?>? = null

    fun getMapTitle(): String?

    val isMapVisible: Boolean
        get() = false
}
