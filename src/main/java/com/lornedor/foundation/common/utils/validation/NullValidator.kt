package com.lornedor.foundation.common.utils.validation

/**
 * Validator to handle null values.
 */
object NullValidator : Validator {
}
