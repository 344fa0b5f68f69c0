/*
 * Turns Retrofit responses for range requests into resources whose data is a RangeResponse,
 * recording the requested range, the HTTP code and an optional processing-status header.
 * Subclasses supply the two fetch calls, and toRangeResource is the shared step that wraps
 * whatever response they get.
 */
package com.lornedor.foundation.data.network

import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.client.NetworkClient
import retrofit2.Response
import retrofit2.Retrofit

abstract class RangeAPIService(clients: List<*>?) : APIService(clients) {
    /**
     * 416 is the HTTP status for a range that cannot be satisfied, so it is handled apart from
     * other failures.
     */
    private val rangeStatusCode = 416

    /**
     * Services return their own RangeResponse type; the repository reads it as RangeResponse<Any>.
     */
    abstract fun fetchRange(retrofit: Retrofit?): Resource<*>
    abstract fun fetchRangeInfo(retrofit: Retrofit?): Resource<*>

    /**
     * Starts from the generic toResource result and only replaces its data. A successful response
     * wraps the parsed body, a 416 gets null data, and any other or null response keeps what
     * toResource produced.
     */
    fun toRangeResource(range: String?, response: Response<*>?): Resource<RangeResponse<Any>> {
        val resource = toResource(response)

        when {
            response?.isSuccessful == true -> {
                val status: CharSequence? = getHeader(HEADER_PROCESSING_STATUS, response)
                val headers: MutableMap<String, String> = mutableMapOf()
                // A missing or empty header leaves customHeaders empty rather than storing a blank
                // value.
                if (!status.isNullOrEmpty()) {
                    headers[HEADER_PROCESSING_STATUS] = status.toString()
                }
                resource.data = RangeResponse(
                    reqRange = range,
                    data = resource.data,
                    respCode = response.code(),
                    customHeaders = headers
                )
            }
            response?.code() == rangeStatusCode -> {
                resource.status = Resource.STATUS.LOADED_FROM_NETWORK
                resource.data = RangeResponse<Any>(
                    reqRange = range,
                    data = null,
                    respCode = response.code()
                )
            }
        }

        @Suppress("UNCHECKED_CAST")
        return resource as Resource<RangeResponse<Any>>
    }

    companion object {
        const val HEADER_PROCESSING_STATUS = "x-processing-status"
    }
}
