package com.lornedor.foundation.consentmanagement.controller

import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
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
    override val objectDataProvider: ObjectDataProvider?
        get() = this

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
    override val headers: HashMap<String, String>?
        get() = null

    override val contentUrl: String?
        get() = null

    /**
     * The description is shown as inline HTML content.
     */
    override val content: Pair<String, HashMap<String, List<String>>?>?
        get() = Pair(consentDescription, null)

    override val contentEnabled: Boolean
        get() = true

    fun getScreenTitle(): String {
        return ""
    }

}
