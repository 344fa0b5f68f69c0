package com.lornedor.banking.core.banking.attributesprovider.validations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Validation of the minimum numeric value of the input.
 * @property value the minimum amount value.
 * @property validationFeedback feedback holding the error code to use in case of an error.
 */
data class Minimum(
    @SerializedName("validationFeedback") val validationFeedback: ValidationFeedback?,
    @SerializedName("value") val value: Double
) : Validation, Serializable {
    /**
     * Unparseable input always fails. The bound is inclusive, so with value 10.0, "10" passes
     * while "ten" and "" fail.
     */
    override fun validate(input: String): Boolean = input.toDoubleOrNull()?.let { it >= value } ?: false
    override fun getErrorCode(): String = validationFeedback?.code ?: "payments_invalid_input"
}
