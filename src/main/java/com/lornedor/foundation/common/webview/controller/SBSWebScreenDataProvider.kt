/*
 * Supplies a web screen with its URL, HTTP headers, click action and localized title, all taken
 * from the constructor. The getters return the constructor values unchanged, and getValue answers
 * text lookups by key.
 */
package com.lornedor.foundation.common.webview.controller

import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.WebViewDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * source and headerKey are used only by getValue to find the title, while url and header may be
 * null and are passed through as given.
 */
class SBSWebScreenDataProvider(private val source:LowCodeController.PACKAGE,
                               private val headerKey:String,
                               override val action: (String) -> Unit,
                               private val url:String?,
                               private val header:HashMap<String,String>?): ViewModelFactory.ScreenDataProvider, WebViewDataProvider,
    ActionScreenDataProvider, ObjectDataProvider{
    /**
     * The HTTP headers to be used for the web view.
     */
    override val headers: HashMap<String, String>?
        get() = header
    /**
     * The url to be loaded in the web view.
     */
    override val contentUrl: String?
        get() = url

    override fun getValue(key: String): String {
        // Only "menus.title" yields text, resolved through LocalizationUtils from source and
        // headerKey; any other key returns an empty string, never null.
        return when (key) {
            "menus.title" -> {LocalizationUtils.getLocalizedString(source, headerKey)}
            else -> {""}
        }
    }

}
