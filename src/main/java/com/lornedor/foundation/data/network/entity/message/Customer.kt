/*
 * Gson model that holds only the customer's optional id.
 */
package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName

data class Customer (
    @SerializedName("id")
    val id: String? = null
)
