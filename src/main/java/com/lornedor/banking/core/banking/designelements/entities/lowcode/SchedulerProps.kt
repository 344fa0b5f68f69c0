/*
 * Gson-mapped, serializable set of scheduler text and image strings, read from snake_case JSON
 * keys; only the left image may be null.
 */
package com.lornedor.banking.core.banking.designelements.entities.lowcode

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SchedulerProps(

    @SerializedName("default_error_text") var defaultErrorText:String,
    @SerializedName("left_image") var leftImage: String?,
    @SerializedName("right_image") var rightImage: String,
    @SerializedName("reset_image") var resetImage: String

):Serializable
