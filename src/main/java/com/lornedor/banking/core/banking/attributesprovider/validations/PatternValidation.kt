package com.lornedor.banking.core.banking.attributesprovider.validations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Validation of the input against a pattern.
 * @property value the regex value for the expected pattern.
 * @property validationFeedback feedback holding the error code to use in case of an error.
 */
data class PatternValidation(
    @SerializedName("validationFeedback") val validationFeedback: ValidationFeedback?,
    @SerializedName("value") val value: String
) : Validation, Serializable {
    /**
     * The whole input must match, not just a substring: with "[0-9]+", "123" passes and "12a"
     * fails. The regex is recompiled on every call.
     */
    override fun validate(input: String): Boolean = value.toRegex().matches(input)
    override fun getErrorCode(): String = validationFeedback?.code ?: "payments_invalid_input"
}
