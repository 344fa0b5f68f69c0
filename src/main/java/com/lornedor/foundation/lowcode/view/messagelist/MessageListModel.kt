/*
 * Turns one chat message into the configuration that an SBSMessage component renders.
 * createMessageConfig is the only public entry point. It pairs the message's alignment and the
 * given profile drawable with a header, a body and an attachment list, each styled from
 * MessageListProps typography and colors. Attachment clicks go back through the caller's
 * clickObserver along with this message's id, so the receiver can tell which message an attachment
 * belongs to.
 */
package com.lornedor.foundation.lowcode.view.messagelist

import android.content.Context
import android.graphics.drawable.Drawable
import com.lornedor.components.molecules.SBSMessage
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.MessageListProps
import com.lornedor.foundation.data.network.entity.message.Category
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

/**
 * Plain message data; id is passed on every attachment click, while category and readAt are not
 * read by any of the config builders below.
 */
data class MessageListModel(
    val id: String,
    val title: String?,
    val description: String?,
    val attachmentList: List<Attachment>?,
    val alignment: SBSMessage.Aligment,
    val category: Category?,
    val readAt: String?
) {
    class Attachment(
        val title: String,
        val description: String,
        val identifier: String
    )

    private fun createAttachmentConfigs(
        context: Context,
        props: MessageListProps,
        clickObserver: (String, String, String) -> Unit
    ): List<SBSMessage.AttachmentConfig>? {
        /**
         * Builds one AttachmentConfig per attachment in list order. Every attachment gets the same
         * icon, resolved from props by name, and that icon stays null when props names no icon.
         */
        val attachmentConfigs = mutableListOf<SBSMessage.AttachmentConfig>()

        attachmentList?.forEach { attachment ->
            val titleAccessory = attachment.let { itAttachment ->
                SBSMessage.TextAccessory(
                    text = itAttachment.title,
                    textStyle = props.attachmentAccessories?.title?.typography,
                    textColor = SBSColorMapper.getColor(props.attachmentAccessories?.title?.color)
                )
            }
            val textAccessory = attachment.let { itAttachment ->
                SBSMessage.TextAccessory(
                    text = itAttachment.description,
                    textStyle = props.attachmentAccessories?.description?.typography,
                    textColor = SBSColorMapper.getColor(props.attachmentAccessories?.description?.color)
                )
            }
            attachmentConfigs.add(
                SBSMessage.AttachmentConfig(
                    titleConfig = titleAccessory,
                    detailsConfig = textAccessory,
                    icon = props.attachmentAccessories?.icon?.let { iconName ->
                        IconUtils.getIconPath(context, iconName)
                    }
                ) {
                    // Captures both this message's id and the attachment, so for an attachment
                    // titled "Invoice" with identifier "a1" on message "m7", a click calls
                    // clickObserver("m7", "a1", "Invoice").
                    clickObserver(id, attachment.identifier, attachment.title)
                }
            )
        }

        /**
         * A null or empty attachmentList gives null rather than an empty list, so the message is
         * configured without any attachments.
         */
        return if (attachmentConfigs.isEmpty()) null else attachmentConfigs
    }

    /**
     * A null description, like a null title below, becomes an empty string, so the accessory is
     * still built with the styling from props.
     */
    private fun createDescriptionAccessory(props: MessageListProps) = SBSMessage.TextAccessory(
        text = description.orEmpty(),
        textStyle = props.descriptionAccessories?.description?.typography,
        textColor = SBSColorMapper.getColor(props.descriptionAccessories?.description?.color)
    )

    private fun createTitleAccessory(props: MessageListProps) = SBSMessage.TextAccessory(
        text = title.orEmpty(),
        textStyle = props.titleAccessories?.title?.typography,
        textColor = SBSColorMapper.getColor(props.titleAccessories?.title?.color)
    )

    fun createMessageConfig(
        context: Context,
        props: MessageListProps,
        profileDrawable: Drawable?,
        clickObserver: (String, String, String) -> Unit
    ) = SBSMessage.MessageConfig(
        aligment = alignment,
        header = createTitleAccessory(props),
        content = createDescriptionAccessory(props),
        attachments = createAttachmentConfigs(context, props, clickObserver),
        profileIcon = SBSMessage.StartIconAccessory(profileDrawable)
    )
}
