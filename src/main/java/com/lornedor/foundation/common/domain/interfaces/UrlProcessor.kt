/*
 * Contract for extracting the host name from a URL string.
 */
package com.lornedor.foundation.common.domain.interfaces

interface UrlProcessor {
    fun extractHost(urlString: String): String
}
