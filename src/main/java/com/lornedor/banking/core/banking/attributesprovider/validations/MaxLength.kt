package com.lornedor.banking.core.banking.attributesprovider.validations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Validation of the maximum length of the input.
 * @property value the maximum length of the input string.
 * @property validationFeedback feedback holding the error code to use in case of an error.
 */
data class MaxLength(
    @SerializedName("validationFeedback") val validationFeedback: ValidationFeedback?,
    @SerializedName("value") val value: Int
) : Validation, Serializable {
    /**
     * Inclusive bound on character count: with value 5, "12345" passes and "123456" fails.
     */
    override fun validate(input: String): Boolean = input.length <= value
    /**
     * The generic code is used whenever no feedback or no feedback code is present.
     */
    override fun getErrorCode(): String = validationFeedback?.code ?: "payments_invalid_input"
}
