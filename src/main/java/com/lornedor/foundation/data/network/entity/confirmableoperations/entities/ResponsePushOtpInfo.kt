/*
 * Gson target for a push OTP info response: a data object with an id, a type, an attributes object
 * holding a state string, and a meta object. Equality and hashing cascade downward: the outer
 * object compares data, Data compares its four fields, and attributes are compared through
 * Attributes.equals. Every field is lateinit, so Gson must have filled all of them before equals,
 * hashCode or toString runs, or the unset field throws. The getDataId extension elsewhere reads
 * data.id from this object.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.confirmableoperations.Meta

/**
 * Response Push OTP Info entity POJO.
 */
class ResponsePushOtpInfo {
    // region Properties
    @SerializedName("data")
    lateinit var data: Data
    // endregion

    // region Data types
    class Attributes {
        // region Properties
        @SerializedName(value = "state")
        private lateinit var state: String
        // endregion

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Attributes) {
                return false
            }
            if (this.state != other.state) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return state.hashCode()
        }

        override fun toString(): String {
            return "Attributes(state=${this.state})"
        }
    }

    class Data {
        // region Properties
        @SerializedName(value = "id")
        lateinit var id: String
        @SerializedName(value = "type")
        private lateinit var type: String
        @SerializedName(value = "attributes")
        lateinit var attributes: Attributes
        @SerializedName(value = "meta")
        private lateinit var meta: Meta
        // endregion

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Data) {
                return false
            }
            if (this.id != other.id) {
                return false
            }
            if (this.type != other.type) {
                return false
            }
            if (this.attributes != other.attributes) {
                return false
            }
            if (this.meta != other.meta) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            // Combines the four field hashes as h = 31 * h + next, in field order. With id "a"
            // (97) and type "b" (98), the first two steps give 31 * 97 + 98 = 3105. Int overflow
            // wraps silently.
            var result = id.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + attributes.hashCode()
            result = 31 * result + meta.hashCode()
            return result
        }

        override fun toString(): String {
            return "Data(id=${this.id}, type=${this.type}, attributes=${this.attributes}, " + "meta=${this.meta})"
        }
    }
    // endregion

    // region Equals and hashcode
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ResponsePushOtpInfo) {
            return false
        }
        // Two responses are equal exactly when their Data objects are equal, so this reduces to
        // the field-by-field check in Data.equals.
        if (this.data != other.data) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString(): String {
        return "ResponsePushOtpInfo(data=$data)"
    }
    // endregion
}
