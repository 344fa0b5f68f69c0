/*
 * Maps the two web content kinds to string codes; fromValue looks one up case-sensitively,
 * returning null for unknown codes.
 */
package com.lornedor.foundation.lowcode.controller

enum class WebContentType(val typeValue: String) {
    REMOTE_URL("remote_url"),
    HTML_CONTENT("html_content");

    companion object {
        fun fromValue(value: String): WebContentType? {
            return WebContentType.entries.firstOrNull { it.typeValue == value }
        }
    }
}
