/*
 * Supplies text for an authorization request screen from a decrypted push, looked up by fixed
 * string keys. It is also its own object data provider, so callers asking for objectDataProvider
 * reach getValue here. A missing push, field or unknown key resolves to an empty string.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.confirmableoperations.authorisationrequest.utility.PushKind
import com.lornedor.foundation.data.network.entity.confirmableoperations.DecryptedPush

internal class AuthorizationRequestDataProvider(
    override val topButtonAction: ActionCallback,
    override val bottomButtonAction: ActionCallback?,
    private val decryptedPush: DecryptedPush?
) : RowDetailDataProvider, StickyButtonActionDataProvider, ObjectDataProvider {

    /**
     * Returns this instance, so key lookups land in getValue below.
     */
    override val objectDataProvider: ObjectDataProvider?
        get() = this

    // first holds the formatted time, second the formatted date
    private fun buildDateTimePair(inputDateString: String): Pair<String?, String?> {
        val helper = SBSFoundationDate()
        val date = helper.formatDate(inputDateString)
        return helper.formatTime(inputDateString) to
                date
    }

    override fun getValue(key: String): String {
        return when (key) {
            "notification.attributes.action" -> getLocalizedAction(decryptedPush?.kind) ?: ""
            "notification.attributes.time" -> decryptedPush?.createdAt?.let {
                buildDateTimePair(it).first ?: ""
            } ?: ""

            "notification.attributes.date" -> decryptedPush?.createdAt?.let {
                buildDateTimePair(it).second ?: ""
            } ?: ""

            else -> ""
        }
    }

    private fun getLocalizedAction(action: String?): String? {
        // A null or unrecognised kind gives null, so the action key yields an empty string; a
        // known kind's lowercase name is the localization key.
        return PushKind.fromValue(action)?.name?.lowercase()?.let {
            LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, it)
        }
    }
}
