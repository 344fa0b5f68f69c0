/*
 * Gson model of an error response body, mapping its error and error_description JSON keys onto two
 * fields.
 */
package com.lornedor.foundation.common.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AuthenticationErrorResponse: Serializable {
    @SerializedName("error")
    @Expose
    var error: String = ""

    @SerializedName("error_description")
    @Expose
    var errorDescription: String? = null
}
