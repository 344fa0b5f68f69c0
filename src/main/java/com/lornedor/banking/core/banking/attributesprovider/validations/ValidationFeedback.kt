package com.lornedor.banking.core.banking.attributesprovider.validations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Feedback of a validation.
 * @param code error code associated with the validation.
 */
data class ValidationFeedback(
    @SerializedName("code") val code: String? = "payments_invalid_input"
) : Serializable
