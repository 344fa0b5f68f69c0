/*
 * Events passed through the provider's shared flow: MapView emits MarkerSelected, HandleAction and
 * PermissionRequested, and reacts to SelectMarker, PermissionRequestedNotify,
 * LocationServiceToggled and MyLocationClickNotify.
 */
package com.lornedor.banking.application.banking.designElements.map

import android.location.Location
import com.lornedor.banking.core.banking.designelements.map.MapMarker

sealed class MapEvent {
    class MarkerSelected(val marker: MapMarker, val location: Location?) : MapEvent()
    class SelectMarker(val marker: MapMarker) : MapEvent()
    class HandleAction(val action: String, val location: Location?) : MapEvent()
    data object PermissionRequestedNotify : MapEvent()
    data object LocationServiceToggled : MapEvent()
    data object MyLocationClickNotify: MapEvent()
    class PermissionRequested(val navigateSettings: Boolean) : MapEvent()
}
