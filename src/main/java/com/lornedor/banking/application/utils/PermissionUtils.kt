package com.lornedor.banking.application.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Utility class for handling Android runtime permissions.
 */
object PermissionUtils {
    /**
     * Checks if a specific permission is granted.
     *
     * @param context The context used to check the permission.
     * @param permission The permission to check (e.g., [Manifest.permission.CAMERA]).
     * @return `true` if the permission is granted, `false` otherwise.
     */
    fun hasPermission(context: Context, permission: String): Boolean {
        // Only checks the permission and never requests it. Any result other than
        // PERMISSION_GRANTED, including denial, gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
