/*
 * Attachment details decoded by Gson; because every parameter has a default, missing title or
 * description keys get a fresh Title() or Description().
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class AttachmentAccessories(
    @SerializedName("title")
    val title: Title? = Title(),
    @SerializedName("description")
    val description: Description? = Description(),
    @SerializedName("icon")
    val icon: String? = null
)
