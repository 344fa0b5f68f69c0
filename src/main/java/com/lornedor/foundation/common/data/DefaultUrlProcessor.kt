/*
 * Parses a URL string and returns its host part.
 */
package com.lornedor.foundation.common.data

import android.net.UrlQuerySanitizer
import com.lornedor.foundation.common.domain.interfaces.UrlProcessor
import java.net.URL

class DefaultUrlProcessor : UrlProcessor {
    private var sanitizer: UrlQuerySanitizer = UrlQuerySanitizer()

    init {
        sanitizer.allowUnregisteredParamaters = true
    }

    override fun extractHost(urlString: String): String {
        // java.net.URL throws MalformedURLException on unparseable input, such as a string with no
        // protocol.
        return URL(urlString).host
    }
}
