/*
 * Gson-mapped label, action string and visibility flag for a retry button shown on a sync error.
 * Unlike the other types here, it is not Serializable.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName

data class SyncErrorProps(
        @SerializedName("try_again_button_label")
        val tryAgainSyncLabel: String?,
        @SerializedName("try_again_button_action")
        val tryAgainSyncAction: String?,
        @SerializedName("try_again_button_visibility")
        val tryAgainSyncVisibility: Boolean?
)
