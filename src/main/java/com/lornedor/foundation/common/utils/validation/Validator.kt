package com.lornedor.foundation.common.utils.validation

/**
 * Common type of all input validators.
 */
interface Validator {
}
