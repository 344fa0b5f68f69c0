/*
 * Maps the type string of an error feedback to an enum constant; fromValue returns null when no
 * constant's value matches.
 */
package com.lornedor.foundation.common.network

object SBSErrorUtil {
    enum class TYPE(val value: String) {
        BUSINESS("BUS"),
        SECURITY("SEC"),
        TECHNICAL("TEC"),
        NO_INTERNET("could_not_connect_to_the_server"),
        UNKNOWN("");

        companion object {
            fun fromValue(value: String): TYPE? = entries.firstOrNull { it.value == value }
        }
    }
}
