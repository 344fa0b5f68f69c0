package com.lornedor.foundation.consentmanagement.controller

import android.text.Html
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.consentmanagement.ConsentDetails
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import java.util.Locale

/**
 * Data provider for consent name and description for manage consent screen.
 * Class constructor takes consentDetails and uses getValue to return consent name and consent description from consentDetails
 */
class ConsentProvider(private val consentDetails: ConsentDetails) : ObjectDataProvider {

    //getting consent name from app translation if available, if not available then from the API object
    fun getConsentName(): String? {
        return consentDetails.consentIdentifier?.let {
            val localizedString = LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, it)
            // A result equal to the identifier is taken to mean no translation exists, so the API
            // name is used. A null identifier also falls back to the API name.
            if (localizedString == it)
                consentDetails.consentName
            else
                localizedString
        } ?: consentDetails.consentName
    }

    override fun getValue(key: String): String? {
        when (key) {
            "manage_consent.consent.consent_name" -> return getConsentName() ?: ""
            "manage_consent.consent.consent_description" -> {
                // Only the description whose locale equals the device language code, such as "en",
                // is used. If none matches, the result is an empty string with no other fallback.
                val locale =
                    consentDetails.localeSpecificAttributes?.find { it.locale == Locale.getDefault().language }?.consentDescription
                return if (locale != null)
                    // HTML markup is turned into plain text and surrounding whitespace is trimmed.
                    Html.fromHtml(locale, Html.FROM_HTML_MODE_COMPACT)
                        .toString()
                        .trim()
                else
                    ""
            }
            else -> return ""
        }
    }
}
