/*
 * Carries a response body with its requested range and status code, and works out the next range
 * to request after a partial response.
 */
package com.lornedor.foundation.data.network.entity

import java.util.Locale

data class RangeResponse <out T:Any> (val reqRange: String?, val data: T?, val respCode: Int, val customHeaders: Map<String, String>? = null) {
    private val format = "%d-%d"
    private val partialContentCode=206
    /**
     * For a 206 with reqRange "0-19" and rangeSize 20 this gives "20-39". Any other code or a
     * blank range gives null.
     */
    fun formatRange(rangeSize: Int): String? {
        if(partialContentCode == respCode && reqRange.isNullOrBlank().not()) {
            val list = reqRange?.split("-")?.map { Integer.parseInt(it.trim()) } ?: emptyList()
            return String.format(
                Locale.ENGLISH, format,
                list[1] + 1, list[1] + (rangeSize)
            )
        }
        return null
    }
}
