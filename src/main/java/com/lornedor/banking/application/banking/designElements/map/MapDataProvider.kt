/*
 * Contract a map screen's data provider meets: the markers to place and the event provider that
 * carries map events.
 */
package com.lornedor.banking.application.banking.designElements.map

import com.lornedor.banking.core.banking.designelements.map.MapMarker
import com.lornedor.banking.core.common.eventprovider.FlowEventProvider

interface MapDataProvider {
    val markers: List<MapMarker>
    val eventProvider: FlowEventProvider
}
