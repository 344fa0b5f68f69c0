/*
 * Wraps a customer record's id, type and attributes as Gson parses them; id and type are private
 * but still count in the value-based equality, hash and string form.
 */
package com.lornedor.dbs.app.custom.billpayment.entities

import com.google.gson.annotations.SerializedName

class CustomerData {
    @SerializedName("id")
    private var id: String? = null

    @SerializedName("type")
    private var type: String? = null

    @SerializedName("attributes")
    val attributes: CustomerAttributes? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomerData) return false

        return id == other.id &&
                type == other.type &&
                attributes == other.attributes
    }

    /**
     * Combines id, type and attributes with multiplier 31, counting null as 0; attributes
     * contributes its own field-wise hash.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (attributes?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CustomerData(id=$id, type=$type, attributes=$attributes)"
    }
}
