/*
 * Top-level holder for a parsed customer payload under the data key; equality, hashing and text
 * all defer to the nested CustomerData, and a missing data key gives null and hash 0.
 */
package com.lornedor.dbs.app.custom.billpayment.entities

import com.google.gson.annotations.SerializedName

class CustomerResponse {
    @SerializedName("data")
    val data: CustomerData? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomerResponse) return false

        return data == other.data
    }

    override fun hashCode(): Int {
        return data?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "CustomerResponse(data=$data)"
    }
}
