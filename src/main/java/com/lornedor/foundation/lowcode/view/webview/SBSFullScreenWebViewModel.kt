/*
 * Builds a CustomWebView for one design element, taking its settings from the JSON props in the
 * DTO and its content from the screen data when that is a WebViewDataProvider. createView picks
 * the height, applies the settings, chooses a content source by a fixed priority and starts
 * loading. Each call returns a new view.
 */
package com.lornedor.foundation.lowcode.view.webview

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.WebViewProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.WebContentType
import com.lornedor.foundation.lowcode.controller.WebViewDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class SBSFullScreenWebViewModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val screenData: ViewModelFactory.ScreenDataProvider?
) : SBSDesignElementModel {

    /**
     * The props are parsed once, when the model is constructed, so malformed JSON fails at
     * construction and not in createView.
     */
    private val webViewProps = Gson().fromJson<WebViewProps>(dto.props, WebViewProps::class.java)
    /**
     * This is null when screenData is absent or of another type. Content then comes only from the
     * props, or is an empty URL.
     */
    private var webDataProvider: WebViewDataProvider? = screenData as? WebViewDataProvider

    override fun createView(): View {
        val customWebView = CustomWebView(context, null)
        // When the provider enables content, the height is WRAP_CONTENT, which lets parents
        // intercept touches in CustomWebView.onTouchEvent. Otherwise the view fills its parent and
        // keeps its own scrolling.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            if (webDataProvider?.contentEnabled == true) {
                LinearLayout.LayoutParams.WRAP_CONTENT
            } else {
                LinearLayout.LayoutParams.MATCH_PARENT
            }
        )
        customWebView.layoutParams = layoutParams

        customWebView.tag = 1

        customWebView.applySettings(
            enabledDatabase = webViewProps.enabledDatabase,
            enabledJavaScript = webViewProps.enabledJavaScript,
            enabledDomStorage = webViewProps.enabledDomStorage,
            openExternalBrowser = webViewProps.openExternalBrowser
        )

        // Priority runs as follows: provider content first, loaded as HTML; then the props
        // webContent with contentType, when both are non-empty; then the provider contentUrl as a
        // remote URL. If that is also missing, an empty string is passed to loadUrl.
        val data = webDataProvider?.content?.let {
            // Provider content is inline HTML; its second value holds the dynamic contents.
            Pair(it.first, WebContentType.HTML_CONTENT.typeValue)
        }
            ?: if (!webViewProps.webContent.isNullOrEmpty() && !webViewProps.contentType.isNullOrEmpty()) {
                Pair(webViewProps.webContent!!, webViewProps.contentType!!)
            } else {
                Pair(webDataProvider?.contentUrl ?: "", WebContentType.REMOTE_URL.typeValue)
            }

        // The background is made transparent so that whatever lies behind the view shows through.
        customWebView.setBackgroundColor(Color.TRANSPARENT)
        customWebView.loadContent(
            data = data,
            headers = webDataProvider?.headers
        )

        return customWebView
    }
}
