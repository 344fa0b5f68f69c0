package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData

interface FullScreenMapDataProvider {
    /**
     * By default there is no map data and the map is hidden.
     */
    fun getMapData(): LiveData<MapModel?>? = null

    fun getMapTitle(): String

    fun isMapVisible(): Boolean = false
}
