/*
 * Holds the next, prev, first and last link strings that Gson fills from JSON. The fields are
 * private, and the class has no getters.
 */
package com.lornedor.foundation.data.network.entity

import com.google.gson.annotations.SerializedName

class ResponseLinks {
    @SerializedName("next")
    private var next: String? = null

    @SerializedName("prev")
    private var prev: String? = null

    @SerializedName("first")
    private lateinit var first: String

    @SerializedName("last")
    private lateinit var last: String
}
