/*
 * Deletes content-provider entries and files on fire-and-forget coroutines, each launched in a
 * fresh IO scope that returns at once, so results show only in the debug log. Subdirectory
 * creation runs synchronously and may return the parent directory instead of the requested one.
 */
package com.lornedor.foundation.common.utils

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

fun Uri.deleteUri(context: Context) {
    val scope = CoroutineScope(Dispatchers.IO)

    scope.launch {
        runCatching {
            context.contentResolver.delete(
                this@deleteUri,
                null,
                null,
            )
        }.onSuccess {
            it.toInt()
            // The scope is cancelled only after a successful delete; on failure it is left
            // uncancelled.
            scope.cancel()
        }
    }
}

fun File.getOrCreateSubDirectory(
    subFolderName: String,
    isCurrentDirFallbackDir: Boolean = true,
): File? {
    val imagePath = File(this, subFolderName)
    // mkdirs is tried only when the folder is missing; if it fails, the flag decides between the
    // parent directory and null.
    return if (!imagePath.exists() && !imagePath.mkdirs()) {
        // creating the sub directory failed
        if (isCurrentDirFallbackDir) {
            // fall back to write to base dir
            this
        } else {
            null
        }
    } else {
        imagePath
    }
}

fun deleteFile(file: File) {
    if (file.exists()) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            runCatching {
                SBSLogger.debug("FileExtensions", "Deleted: ${file.deleteRecursively()}")
                scope.cancel()
            }
        }
    }
}

fun File.wipeOut() {
    if (this.exists()) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            runCatching {
                SBSLogger.debug("FileExtensions", "Deleted: ${this@wipeOut.deleteRecursively()}")
                scope.cancel()
            }
        }
    }
}

/**
 * Deletes this directory with everything in it, on the calling thread.
 *
 * @return true when everything was deleted
 */
fun File.deleteDirectoryRecursively(): Boolean = deleteRecursively()

/**
 * Without a distinct JVM name, this and the extension would both compile to a static wipeOut(File)
 * and clash.
 */
@JvmName("wipeOutFile")
fun wipeOut(file: File) = file.wipeOut()
