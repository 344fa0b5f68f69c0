/*
 * Gson target for a decrypted push payload whose equality, hash and string form are written by
 * hand over the same six fields.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DecryptedPush : Serializable {

    /**
     * action and code are lateinit, so if the JSON lacks either, equals, hashCode and toString
     * throw UninitializedPropertyAccessException on reading it.
     */
    @SerializedName("action")
    lateinit var action: String
    @SerializedName("code")
    lateinit var code: String
    @SerializedName("confirmable_device_uuid")
    var confirmableDeviceId: String? = null
    @SerializedName("kind")
    var kind: String? = null
    @SerializedName("action_created_at")
    var createdAt: String? = null
    @SerializedName("clientId")
    var clientId: String? = null

    /**
     * Fields are checked in declaration order and the first mismatch returns false; two nulls in
     * an optional field count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DecryptedPush) return false
        return when {
            this.action != other.action -> false
            this.code != other.code -> false
            this.confirmableDeviceId != other.confirmableDeviceId -> false
            this.kind != other.kind -> false
            this.createdAt != other.createdAt -> false
            this.clientId != other.clientId -> false
            else -> true
        }
    }

    /**
     * Combines each field with multiplier 31 and uses 0 for null, over the same fields equals
     * compares, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + (confirmableDeviceId?.hashCode() ?: 0)
        result = 31 * result + (kind?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (clientId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DecryptedPush(action=$action, code=$code, confirmableDeviceId=$confirmableDeviceId, kind=$kind, createdAt=$createdAt, clientId=$clientId)"
    }
}
