/*
 * Maps a links object whose only field, the status string, is private, so outside code cannot read
 * it.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Links(
    @SerializedName("status")
    @Expose
    private val status: String?
) : Serializable
