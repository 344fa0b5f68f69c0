/*
 * Context helpers that clear the stored image folder and open this app's settings screen, ignoring
 * any launch failure.
 */
package com.lornedor.foundation.common.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import java.io.File

fun Context.clearImageCache() {
    // Deletion runs in the background, so it may not be finished when this returns.
    File(filesDir, "images").wipeOut()
}

fun Context.openAppSettings() {
    runCatching {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null),
            ),
        )
    }
}
