/*
 * Describes a share block as a header string plus a list of integer field values, read from JSON
 * by Gson. Both are lateinit, so equals, hashCode and toString throw until both are set.
 */
package com.lornedor.banking.core.banking.payees.entities.lowcode

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Share : Serializable {
    @SerializedName("header")
    lateinit var header: String

    @SerializedName("fields")
    lateinit var fields: List<Int>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Share) return false

        if (header != other.header) return false
        if (fields != other.fields) return false

        return true
    }

    override fun hashCode(): Int {
        var result = header.hashCode()
        result = 31 * result + fields.hashCode()
        return result
    }

    override fun toString(): String {
        return "Share(header=$header, fields=$fields)"
    }


}
