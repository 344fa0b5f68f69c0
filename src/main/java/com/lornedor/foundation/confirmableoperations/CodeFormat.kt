package com.lornedor.foundation.confirmableoperations

import java.io.Serializable

/**
 * Enum representing the format of the digits of the confirmable action code
 * It can be either alphabet and digits, or digits only.
 */
enum class CodeFormat : Serializable { CHARACTERS, DIGITS }
