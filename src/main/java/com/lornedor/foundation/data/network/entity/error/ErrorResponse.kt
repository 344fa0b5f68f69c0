/*
 * Holds an error message with optional params, code, type and raw JSON, each read from the key
 * named in @SerializedName; equality, hashing and text cover only the message and params.
 */
package com.lornedor.foundation.data.network.entity.error

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.common.network.SBSErrorUtil
import org.json.JSONObject

class ErrorResponse(
    @SerializedName("errorMessage")
    val errorMessage: String?,
    @SerializedName("params")
    val params: Array<Any?>? = null,
    @SerializedName("errorCode")
    val errorCode: String? = null,
    @SerializedName("errorType")
    val errorType: SBSErrorUtil.TYPE? = null,
    @SerializedName("sbsErrorResponse")
    val sbsErrorResponse: JSONObject? = null
) {

    /**
     * Two responses are equal when their messages match and their params are both null or hold
     * equal elements in the same order, by contentEquals; errorCode, errorType and
     * sbsErrorResponse are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other?.javaClass != javaClass) {
            return false
        }

        other as ErrorResponse

        if (errorMessage != other.errorMessage) {
            return false
        }
        if (params != null) {
            if (other.params == null) {
                return false
            }
            if (!params.contentEquals(other.params)) {
                return false
            }
        } else if (other.params != null) {
            return false
        }

        return true
    }

    /**
     * Uses the same two fields as equals, so equal responses hash alike; a null message or params
     * counts as 0.
     */
    override fun hashCode(): Int {
        var result = errorMessage?.hashCode() ?: 0
        result = 31 * result + (params?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ErrorResponse(errorMessage=$errorMessage, params=${params?.contentToString()})"
    }

}
