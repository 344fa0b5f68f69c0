/*
 * A WebView that turns nullable feature flags into settings and loads either inline HTML or a URL,
 * depending on a content type string. It also decides on each touch whether parent views may
 * intercept the gesture, based on its current layout height. SBSFullScreenWebViewModel calls
 * applySettings before loadContent.
 */
package com.lornedor.foundation.lowcode.view.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lornedor.foundation.lowcode.controller.WebContentType

@SuppressLint("SetJavaScriptEnabled")
class CustomWebView(context: Context, attr: AttributeSet?) : WebView(context, attr) {

    fun applySettings(
        enabledDatabase: Boolean?,
        enabledJavaScript: Boolean?,
        enabledDomStorage: Boolean?,
        openExternalBrowser: Boolean?
    ) {
        settings.apply {
            // A null flag maps to false, so each feature is off unless it is explicitly true.
            javaScriptEnabled = enabledJavaScript ?: false
            domStorageEnabled = enabledDomStorage ?: false
            databaseEnabled = enabledDatabase ?: false
        }

        isVerticalScrollBarEnabled = true
        isHorizontalScrollBarEnabled = true

        // Only one client is installed. With openExternalBrowser true, no WebViewClient is set, so
        // the platform hands link navigation to another app instead of this view.
        if (openExternalBrowser == true) {
            webChromeClient = WebChromeClient()
        } else {
            webViewClient = WebViewClient()
        }
    }

    fun loadContent(data: Pair<String, String>, headers: HashMap<String, String>?) {
        // Only the HTML_CONTENT type loads data.first as markup. Any other or unknown type string
        // treats data.first as a URL.
        if (WebContentType.fromValue(data.second) == WebContentType.HTML_CONTENT) {
            loadData(data.first, "text/html", "UTF-8")
        } else {
            if (headers != null) {
                loadUrl(data.first, headers)
            } else {
                loadUrl(data.first)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With a fixed or MATCH_PARENT height, the view scrolls its own content, so ancestors are
        // told not to steal the gesture. With WRAP_CONTENT, a parent such as a scrolling list may
        // take it.
        if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            requestDisallowInterceptTouchEvent(true)
        } else {
            requestDisallowInterceptTouchEvent(false)
        }
        return super.onTouchEvent(event)
    }
}
