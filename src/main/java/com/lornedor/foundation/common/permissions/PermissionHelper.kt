/*
 * Requests several runtime permissions at once through the AndroidX activity-result API and
 * reports the outcome through one of three callbacks. The launcher is registered when the helper
 * is built. requestPermissions stores the callbacks and starts the system dialog. The result map
 * then goes to handlePermissionResults, which picks granted, denied or permanently denied.
 */
package com.lornedor.foundation.common.permissions

import android.content.Context
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.lornedor.foundation.common.base.MainActivity

class PermissionHelper(context: Context, activityResultCaller: ActivityResultCaller) {

    private var permissionResult: PermissionResult? = null
    /**
     * Registered in the constructor, so the helper must be created before its caller reaches
     * STARTED, as AndroidX requires.
     */
    private val launcher: ActivityResultLauncher<Array<String>> = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        handlePermissionResults(context, permissions)
    }

    private fun handlePermissionResults(context: Context, permissions: Map<String, Boolean>) {
        // Results are dropped with no callback unless the context is a MainActivity, because the
        // rationale check needs an activity.
        val activity = context as? MainActivity ?: return
        when {
            // An empty map falls to the else branch, so it counts as granted.
            permissions.isNotEmpty() && permissions.values.any { !(it) } -> {
                // onDenied only if every denied key still allows a rationale; otherwise the
                // denial is treated as permanent.
                when (permissions.filterValues { !it }.keys.all {
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                }) {
                    true -> permissionResult?.onDenied?.invoke()
                    false -> permissionResult?.onPermanentlyDenied?.invoke()
                }
            }
            else -> permissionResult?.onGranted?.invoke()
        }
    }

    fun requestPermissions(permissions: Array<String>, permissionResult: PermissionResult) {
        // Replaces any earlier callbacks, so if two requests overlap, only the latest one's
        // callbacks run.
        this.permissionResult = permissionResult
        launcher.launch(permissions)
    }
}
