package com.lornedor.foundation.data.network.entity.error

/**
 * This class will be raised when an internal error happens during library usage
 */
class SBSFoundationRuntimeException(message: String) : RuntimeException(message)
