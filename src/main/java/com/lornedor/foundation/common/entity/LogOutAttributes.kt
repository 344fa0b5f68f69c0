/*
 * Logout options: by default there is no screen resource and isHardLogOut is false.
 */
package com.lornedor.foundation.common.entity

data class LogOutAttributes(
    val screenResource: Pair<*, *>? = null,
    val isHardLogOut: Boolean = false
)
