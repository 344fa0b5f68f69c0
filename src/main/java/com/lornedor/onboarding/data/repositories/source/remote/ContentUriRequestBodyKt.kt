/*
 * Works out a URI's content size in bytes. It first uses the length of an asset file descriptor
 * opened for reading, then, for content-scheme URIs, the provider's OpenableColumns.SIZE column,
 * and returns -1 when neither gives a size.
 */
@file:JvmName("ContentUriRequestBodyKt")

package com.lornedor.onboarding.data.repositories.source.remote

import android.content.ContentResolver
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.provider.OpenableColumns
import java.io.FileNotFoundException

internal fun Uri.queryContentLength(
    contentResolver: ContentResolver,
): Long {
    var assetFileDescriptor: AssetFileDescriptor?
    try {
        assetFileDescriptor = contentResolver.openAssetFileDescriptor(this, "r")
    } catch (e: FileNotFoundException) {
        assetFileDescriptor = null
    }

    // use closes the descriptor after reading it; its length is -1 (UNKNOWN_LENGTH) when unknown,
    // which sends the lookup on like a missing descriptor.
    val size = assetFileDescriptor?.use { fd -> fd.length } ?: -1L
    if (size != -1L) {
        return size
    }

    // Fall back to the provider's size column when the descriptor length is unknown
    if (scheme?.startsWith(ContentResolver.SCHEME_CONTENT) == true) {
        val sizeValue = contentResolver.query(this, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            val sizeColumnIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (sizeColumnIndex == -1){
                return@use  -1L
            }
            cursor.moveToFirst()

            // On an empty cursor moveToFirst fails and the read throws; any throwable, like a null
            // size, gives -1.
            try {
                if (cursor.isNull(sizeColumnIndex)) -1L else cursor.getLong(sizeColumnIndex)
            } catch (_: Throwable) {
                -1L
            }
        }
        if (sizeValue != null) {
            return sizeValue
        }
    }

    return -1L
}
