package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

import com.google.gson.annotations.SerializedName

/**
 * Response to enabling a device for push OTP: the confirmable action that still has to be
 * completed, with its pending steps.
 */
data class EnableConfirmableResponse(
    @SerializedName("data")
    val data: Data?
)
