/*
 * Gson-mapped holder for a single status string, with equality, hashing and text built from that
 * string alone; status must be filled before any of them run, since reading an unset lateinit
 * throws.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

import com.google.gson.annotations.SerializedName

class Links {
    @SerializedName(value = "status")
    private lateinit var status: String

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Links) {
            return false
        }
        if (this.status != other.status) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return status.hashCode()
    }

    override fun toString(): String {
        return "Links(status=${this.status})"
    }
}
