package com.lornedor.foundation.common.utils.validation

/**
 * Validator for string fields.
 */
object StringValidator : Validator {
}
