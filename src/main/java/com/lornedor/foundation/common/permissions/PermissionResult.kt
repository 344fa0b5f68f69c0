/*
 * Holds a permission request's callbacks; only onGranted is required.
 */
package com.lornedor.foundation.common.permissions

data class PermissionResult(
    val onGranted: () -> Unit,
    val onDenied: (() -> Unit)? = null,
    val onPermanentlyDenied: (() -> Unit)? = null
)
