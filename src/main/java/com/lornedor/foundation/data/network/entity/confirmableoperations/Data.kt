/*
 * Gson-mapped data object of a confirmable response, held in ConfirmableResponse.data, with
 * nullable id, type and Attributes.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Data : Serializable {
    @SerializedName("attributes")
    @Expose
    var attributes: Attributes? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null
}
