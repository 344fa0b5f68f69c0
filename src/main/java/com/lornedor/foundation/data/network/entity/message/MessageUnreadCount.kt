/*
 * Gson model of the unread message count, read from key unread and 0 when that key is absent.
 */
package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName

data class MessageUnreadCount(
    @SerializedName("unread")
    val unreadCount: Int = 0
)
