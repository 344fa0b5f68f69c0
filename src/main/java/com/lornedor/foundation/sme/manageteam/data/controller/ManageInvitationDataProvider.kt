/*
 * Adapts one invitation to the low-code screen provider interfaces. The label is the invitation
 * status in lower case, and the action passes through the callback given at construction. getValue
 * answers a single key with a localized expiry message built from the number of days between today
 * and the invitation's yyyy-MM-dd expiry date.
 */
package com.lornedor.foundation.sme.manageteam.data.controller

import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.sme.manageteam.CustomerUsers
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

internal class ManageInvitationDataProvider(
    private val invitation: CustomerUsers.Invitation,
    private val invitationAction: (String) -> Unit
) : ViewModelFactory.ScreenDataProvider, LabelScreenDataProvider, ActionScreenDataProvider, ObjectDataProvider {

    /**
     * Returns this instance, so the object and screen data providers are the same object.
     */
    override val objectDataProvider: ObjectDataProvider
        get() = this

    /**
     * Unrecognised keys give an empty string, not null.
     */
    override fun getValue(
        key: String
    ): String? = when (key) {
        "invitations.invitation_expiry_date" -> expiryMessage(invitation.invitationDateExpiry)
        else -> ""
    }

    override val action: (String) -> Unit
        get() = invitationAction

    /**
     * Gets the label text.
     */
    override val labelText: String
        get() {
        // Kotlin's lowercase() is locale-independent, so a status of "PENDING" always becomes
        // "pending".
        return invitation.status.lowercase()
    }

    private var text: String? = null

    /**
     * Gets the label subtitle.
     */
    override val labelSubtitle: String?
        get() = text

    /**
     * Returns the number of days between today and inputDate.
     * Can be positive (future), 0 (today), or negative (past).
     *
     * Date format is yyyy-MM-dd
     */
    private fun daysUntil(inputDate: String?): Long? {
        // Any parse failure ends in null, including a null inputDate, because LocalDate.parse
        // throws for it and the catch takes every Exception.
        return try {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            val target = LocalDate.parse(inputDate, formatter)
            // Uses the device's default time zone, so the count can change across midnight: a
            // target three days ahead gives 3, yesterday gives -1.
            val today = LocalDate.now()

            ChronoUnit.DAYS.between(today, target)
        } catch (e: Exception) {
            // Invalid date supplied
            null
        }
    }

    /**
     * Gets the expire message.
     */
    private fun expiryMessage(invitationExpiryDate: String?): String {
        val days = daysUntil(invitationExpiryDate)

        // Only an exact count of zero selects the "expires today" text; a null count falls to the
        // else branch.
        return  if (days == 0L) {
            LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, "invitation_expire_today")
        } else {
            // The count and a localized unit fill the template: 1 gives "day"; 5, -2 and null give
            // "days", with null shown as an empty number.
            LocalizationUtils.getLocalizedString(
            LowCodeController.PACKAGE.FOUNDATION,
            "invitation_expiry_days",
            days?.toString() ?: "",
            LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, when (days) {
                1L -> "day"
                else -> "days"
            })
        )
    }
    }
}
