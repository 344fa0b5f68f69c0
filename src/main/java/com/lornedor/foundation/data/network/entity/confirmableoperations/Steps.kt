/*
 * Holds an operation's required, completed and escalation step lists as sent, and works out from
 * them which confirmation method is still pending.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.confirmableoperations.ConfirmableMethod

import java.io.Serializable
import java.util.HashMap

class Steps(
    @SerializedName("available_escalations")
    @Expose
    private val availableEscalations: List<HashMap<String, String>>?,
    @SerializedName("completed")
    @Expose
    private val completed: List<String>?,
    @SerializedName("required")
    @Expose
    private val required: List<String>?
) : Serializable {
    /**
     * Recomputed on each access. Example: required [a, b] with completed [a] gives the method for
     * b, and required [a] with completed [a] gives null.
     */
    val pendingMethod: ConfirmableMethod?
        get() = if (required != null && completed != null) {
            required.filterNot { completed.contains(it) }.firstOrNull()?.let {
                ConfirmableMethod.findByValue(
                    it
                )
            }
        } else {
            // Reached when either list is missing; without a completed list, the first required
            // entry counts as pending.
            required?.firstOrNull()?.let { ConfirmableMethod.findByValue(it) }
        }
}
