package com.lornedor.banking.core.banking.designelements.map

import com.google.android.gms.maps.model.LatLng

/**
 * ************************************************************************
 * MapMarker
 *
 * An item that can be shown as a marker on the map.
 *
 */
interface MapMarker{
    /**
     * Read once to place the marker and once for the camera bounds, so it should return a stable
     * value.
     */
    fun getPosition(): LatLng

}
