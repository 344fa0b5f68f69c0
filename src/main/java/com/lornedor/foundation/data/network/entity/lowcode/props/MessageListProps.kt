/*
 * Gathers the title, description and attachment accessories of a message list, each optional and
 * null by default, with equality and hashing over the three.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

class MessageListProps(@SerializedName("titleAccessories") val titleAccessories: TitleAccessories? = null,
                       @SerializedName("descriptionAccessories") val descriptionAccessories: DescriptionAccessories? = null,
                       @SerializedName("attachmentAccessories") val attachmentAccessories: AttachmentAccessories? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageListProps) return false

        // Each accessory is compared with its own equals, so equality here depends on how those
        // types define it.
        if (titleAccessories != other.titleAccessories) return false
        if (descriptionAccessories != other.descriptionAccessories) return false
        if (attachmentAccessories != other.attachmentAccessories) return false

        return true
    }

    override fun hashCode(): Int {
        // Null accessories add 0; with only attachmentAccessories set the hash is that accessory's
        // own hash.
        var result = titleAccessories?.hashCode() ?: 0
        result = 31 * result + (descriptionAccessories?.hashCode() ?: 0)
        result = 31 * result + (attachmentAccessories?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MessageListProps(titleAccessories=$titleAccessories, descriptionAccessories=$descriptionAccessories, attachmentAccessories=$attachmentAccessories)"
    }
}
