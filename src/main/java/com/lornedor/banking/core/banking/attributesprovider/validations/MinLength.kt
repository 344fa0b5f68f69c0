package com.lornedor.banking.core.banking.attributesprovider.validations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Validation of the minimum length of the input.
 * @property value the minimum length of the input string.
 * @property validationFeedback feedback holding the error code to use in case of an error.
 */
data class MinLength(
    @SerializedName("validationFeedback") val validationFeedback: ValidationFeedback?,
    @SerializedName("value") val value: Int
) : Validation, Serializable {
    /**
     * Inclusive bound: with value 3, "abc" passes and "ab" fails. An empty string passes only when
     * value is 0 or less.
     */
    override fun validate(input: String): Boolean = input.length >= value
    override fun getErrorCode(): String = validationFeedback?.code ?: "payments_invalid_input"
}
