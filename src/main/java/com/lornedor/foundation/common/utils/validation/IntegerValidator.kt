package com.lornedor.foundation.common.utils.validation

/**
 * Validator for integer fields.
 */
object IntegerValidator : Validator {
}
