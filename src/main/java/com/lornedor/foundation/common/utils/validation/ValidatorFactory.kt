package com.lornedor.foundation.common.utils.validation

/**
 * Factory for validators.
 */
object ValidatorFactory {
}
