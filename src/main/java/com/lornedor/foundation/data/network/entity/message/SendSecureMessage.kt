/*
 * Gson model of a secure message with its category, customer, optional thread, attachments, and
 * read and delete timestamps. toMessageListModel turns it into a MessageListModel for the message
 * list. In that step createdAt becomes the title through formatDate, each attachment becomes an
 * Attachment that reuses its own description, and type picks the side the message is aligned to.
 * formatDate parses createdAt with the pattern yyyy-MM-dd'T'HH:mm:ss.SSSX, so createdAt must
 * follow that layout, including milliseconds and a zone offset.
 */
package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName
import com.lornedor.components.molecules.SBSMessage
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.messagelist.MessageListModel
import com.lornedor.foundation.lowcode.view.rowinbox.CustomIdentifier
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.time.Instant
import java.util.Date

data class SendSecureMessage(
    @SerializedName("id")
    val id: String,

    @SerializedName("type")
    val type: String,

    @SerializedName("category")
    val category: Category,

    @SerializedName("customer")
    val customer: Customer,

    @SerializedName("thread")
    val thread: Thread? = null,

    @SerializedName("content")
    val content: String,

    @SerializedName("createdAt")
    val createdAt: String,

    @SerializedName("attachments")
    val attachments: List<MessagesAttachments>? = null,

    @SerializedName("readAt")
    val readAt: String? = null,

    @SerializedName("deleteAt")
    val deleteAt: String? = null

) : CustomIdentifier {

    // Shows "today at ..." or "yesterday at ..." for recent messages, otherwise the full date
    private fun formatDate(dateFormat: String): String {
        // createdAt is checked first against midnight today and then against midnight yesterday.
        // The first compareDates call that returns 0 picks the today or yesterday label; otherwise
        // the full date is shown.
        val dateUtils = SBSFoundationDate()
        val unformattedDate = dateUtils.parseDate(dateFormat, "yyyy-MM-dd\'T\'HH:mm:ss.SSSX")
        // Start of the current day in the device time zone, turned into a Date so that it can be
        // passed to compareDates.
        val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()
        val todayDate = Date.from(today)

        if (dateUtils.compareDates(unformattedDate, todayDate) == 0) {
            val timeTd = dateUtils.convertDateFormat(dateFormat, "yyyy-MM-dd\'T\'HH:mm:ss.SSSX", "h:mm a")
            return "${LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, "today")} " +
                    "${LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, "at")} $timeTd"
        }

        // Midnight yesterday comes from the same instant minus one day, so both checks share one
        // reference point.
        val yesterday = today.minus(1, ChronoUnit.DAYS)
        val yesterdayDate = Date.from(yesterday)

        if (dateUtils.compareDates(unformattedDate, yesterdayDate) == 0) {
            val timeYd = dateUtils.convertDateFormat(dateFormat, "yyyy-MM-dd\'T\'HH:mm:ss.SSSX", "h:mm a")
            return "${LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, "yesterday")} " +
                    "${LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, "at")} $timeYd"
        }

        // Older messages show day, short month name and year, then the localized at, then a
        // 12-hour time such as 3:05 PM.
        val timeDate = dateUtils.convertDateFormat(dateFormat, "yyyy-MM-dd\'T\'HH:mm:ss.SSSX", "h:mm a")
        val date = dateUtils.convertDateFormat(dateFormat, "yyyy-MM-dd\'T\'HH:mm:ss.SSSX", "dd MMM yyyy")
        return "$date  ${LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, "at")} $timeDate"
    }

    fun toMessageListModel() =
        MessageListModel(
            id = this.id,
            title = this.formatDate(this.createdAt),
            description = this.content,
            attachmentList = this.attachments?.map {
                // A null filename or id becomes an empty string. A null attachments list leaves
                // attachmentList null rather than empty.
                MessageListModel.Attachment(
                    title = it.filename ?: "",
                    description = it.description,
                    identifier = it.id ?: ""
                )
            },
            alignment = if (this.type == "BANK_TO_CUSTOMER")
                SBSMessage.Aligment.LEFT else SBSMessage.Aligment.RIGHT,
            category = this.category,
            readAt = this.readAt
        )
}
