/*
 * Carries map markers and a flow event provider, a fresh one by default, to satisfy the map and
 * screen data provider interfaces without adding behaviour.
 */
package com.lornedor.banking.core.banking.branchlocator.controller

import com.lornedor.banking.application.banking.designElements.map.MapDataProvider
import com.lornedor.banking.core.banking.designelements.map.MapMarker
import com.lornedor.banking.core.common.eventprovider.FlowEventProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class BranchLocatorDataProvider(
    override val markers: List<MapMarker>,
    override val eventProvider: FlowEventProvider = FlowEventProvider()
) : MapDataProvider, ViewModelFactory.ScreenDataProvider
