/*
 * Gson-mapped pair of links and data objects, each defaulting to a freshly constructed Links() and
 * Data().
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Stage(
        @SerializedName("links")
        var links: Links? = Links(),

        @SerializedName("data")
        var data: Data? = Data()
) : Serializable
