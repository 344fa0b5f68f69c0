package com.lornedor.foundation.common.utils.validation

/**
 * Validator for boolean fields.
 */
object BooleanValidator : Validator {
}
