package com.lornedor.banking.core.banking.attributesprovider.validations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Validation of the maximum numeric value of the input.
 * @property value the maximum number value
 * @property validationFeedback feedback holding the error code to use in case of an error.
 */
data class Maximum(
    @SerializedName("validationFeedback") val validationFeedback: ValidationFeedback?,
    @SerializedName("value") val value: Double
) : Validation, Serializable {
    /**
     * Non-numeric input always fails. The bound is inclusive, so with value 100.0, "100" passes
     * and "abc" fails.
     */
    override fun validate(input: String): Boolean = input.toDoubleOrNull()?.let { it <= value } ?: false
    override fun getErrorCode(): String = validationFeedback?.code ?: "payments_invalid_input"
}
