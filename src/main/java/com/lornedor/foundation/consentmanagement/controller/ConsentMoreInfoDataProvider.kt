package com.lornedor.foundation.consentmanagement.controller

import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.WebContentType
import com.lornedor.foundation.lowcode.controller.WebViewDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * Data provider for consent more info screen containing web content.
 * getObjectDataProvider() is overridden because in the Webcontent screen, names of the fields are hard coded, they are : 'consent_more_info.consent.consent_name'
 * Returns the consentName for 'consent_more_info.consent.consent_name' and empty string for other fields
 */
class ConsentMoreInfoDataProvider(
    private val consentName: String,
    private val consentDescription: String
) :
    ViewModelFactory.ScreenDataProvider, WebViewDataProvider, ObjectDataProvider, LabelScreenDataProvider {

    /**
     * Returning itself sends the web content screen's field lookups to getValue below.
     */
    override fun getObjectDataProvider(): ObjectDataProvider? {
        return this
    }

    override fun getValue(key: String): String? {
        return when (key) {
            "consent_more_info.consent.consent_name" -> consentName
            else -> ""
        }
    }

    /**
     * With no headers and no URL, the page comes only from getContent, which renders
     * consentDescription as inline HTML.
     */
    override fun getHeaders(): HashMap<String, String>? {
        return null
    }

    override fun getContentUrl(): String? {
        return null
    }

    override fun getContent(): Pair<String, WebContentType> {
        return Pair(consentDescription, WebContentType.HTML_CONTENT)
    }

    override fun getScreenTitle(): String {
        return ""
    }

}
