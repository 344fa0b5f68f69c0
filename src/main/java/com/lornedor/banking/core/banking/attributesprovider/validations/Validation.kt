package com.lornedor.banking.core.banking.attributesprovider.validations

/**
 * Interface representing a validation to be applied to an attribute
 */
interface Validation {
    /**
     * Validates the input value.
     * @param input the value to be validated.
     * @return true if the input is valid, false otherwise.
     */
    fun validate(input: String): Boolean

    /**
     * Provides the error code associated with the validation
     * @return the error code
     */
    fun getErrorCode(): String
}
