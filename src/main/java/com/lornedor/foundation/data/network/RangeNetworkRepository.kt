/*
 * Passes the inherited retrofit instance to the range service and casts the service's resource to
 * Resource<RangeResponse<Any>>. The casts are unchecked, so the data type is not verified here.
 */
package com.lornedor.foundation.data.network

import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource

class RangeNetworkRepository(private val rangeAPIService: RangeAPIService) : NetworkRepository() {

    @Suppress("UNCHECKED_CAST")
    fun loadRange(): Resource<RangeResponse<Any>> {
        return rangeAPIService.fetchRange(retrofit) as Resource<RangeResponse<Any>>
    }

    @Suppress("UNCHECKED_CAST")
    fun loadRangeInfo(): Resource<RangeResponse<Any>> {
        return rangeAPIService.fetchRangeInfo(retrofit) as Resource<RangeResponse<Any>>
    }
}
