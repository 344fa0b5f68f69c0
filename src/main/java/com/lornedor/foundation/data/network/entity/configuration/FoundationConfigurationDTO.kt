package com.lornedor.foundation.data.network.entity.configuration

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Foundation configuration entities shared between screens.
 */
class FoundationConfigurationDTO {

    /**
     * A profile (customer) the signed-in user may act for. A screen passes the list on to the profile
     * switcher as a parcelable extra.
     */
    @Parcelize
    data class AccessProfile(
        @SerializedName("customer_id")
        val customerId: String? = null,
        @SerializedName("customer_name")
        val customerName: String? = null,
        @SerializedName("customer_category")
        val customerCategory: String? = null,
        @SerializedName("status")
        val status: String? = null,
    ) : Parcelable {

        /** The profile can be used. */
        val isActive: Boolean
            get() = status.equals("ACTIVE", ignoreCase = true) || isPending

        /** The profile the user has selected and whose session is being set up. */
        val isPending: Boolean
            get() = status.equals("PENDING", ignoreCase = true)
    }
}
