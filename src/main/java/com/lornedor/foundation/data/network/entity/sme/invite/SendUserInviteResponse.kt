package com.lornedor.foundation.data.network.entity.sme.invite

import com.google.gson.annotations.SerializedName

/**
 * The invitation a user invite created.
 */
data class SendUserInviteResponse(
    @SerializedName("uid")
    val uid: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("invitation_date_expiry")
    val invitationDateExpiry: String? = null
)
