/*
 * Gson body for registering a push token, serialised as a data object with a fixed type and
 * attributes for token identifier, OS and confirmable device id.
 */
package com.lornedor.foundation.data.network.entity.common.router

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.SBSFoundation

internal class RegisterPushNotificationRequest(tokenIdentifier: String, os: String) {

    /**
     * The device id is the alias read from SBSFoundation.instance when the request is constructed;
     * a null alias is sent as an empty string.
     */
    @SerializedName("data")
    private val data = Data(attributes = Attributes(tokenIdentifier, os, SBSFoundation.instance.pushOTPController.security.getAlias() ?: ""))

    data class Data(
        @SerializedName("type")
        val type: String = "push_notification_tokens",
        @SerializedName("attributes")
        val attributes: Attributes
    )

    data class Attributes(
        @SerializedName("identifier")
        val identifier: String,
        @SerializedName("os")
        val os: String,
        @SerializedName("confirmable_device_id")
        val confirmableDeviceId: String,
    )
}
