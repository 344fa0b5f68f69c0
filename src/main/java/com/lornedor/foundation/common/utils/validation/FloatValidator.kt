package com.lornedor.foundation.common.utils.validation

/**
 * Validator for float fields.
 */
object FloatValidator : Validator {
}
