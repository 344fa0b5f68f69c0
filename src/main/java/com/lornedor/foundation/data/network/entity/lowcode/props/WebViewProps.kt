/*
 * Gson model of web view settings: the content and its content type, plus nullable switches for
 * JavaScript, opening links in an external browser, DOM storage and database support.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class WebViewProps (
    @SerializedName("web_content")
    val webContent: String? = null,

    @SerializedName("content_type")
    val contentType: String? = null,

    @SerializedName("java_script_enable")
    val enabledJavaScript: Boolean? = null,

    @SerializedName("link_open_external_browser")
    val openExternalBrowser: Boolean? = null,

    @SerializedName("dom_storage_enabled")
    val enabledDomStorage: Boolean? = null,

    @SerializedName("database_enabled")
    val enabledDatabase: Boolean? = null
)
