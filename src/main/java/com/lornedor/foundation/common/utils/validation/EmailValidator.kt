package com.lornedor.foundation.common.utils.validation

/**
 * Validator for email fields.
 */
object EmailValidator : Validator {
}
