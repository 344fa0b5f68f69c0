/*
 * Resolves display names and byte sizes for content and file URIs, turns files into FileProvider
 * URIs and passes URIs to a share chooser. Content URIs are read through a content resolver
 * cursor, file URIs through java.io.File, and any other scheme gives null or zero.
 */
package com.lornedor.foundation.common.utils

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns

import androidx.core.content.FileProvider

import java.io.File

import kotlin.io.use

/**
 * Returns null if the provider gives no cursor, has no display name column or has no rows; use
 * closes the cursor in every case.
 */
private fun queryDisplayName(context: Context, uri: Uri): String? {
    return context.contentResolver.query(uri, null, null, null, null)
        ?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (nameIndex != -1 && cursor.moveToFirst()) {
                cursor.getString(nameIndex)
            } else {
                null
            }
        }
}

fun Uri.getFileName(context: Context): String? {
    return when (scheme) {
        "content" -> queryDisplayName(context, this)
        "file" -> File(path ?: "").name
        else -> null
    }
}

fun getFileSize(context: Context, uri: Uri?): Long {
    // Every branch returns zero for a size it cannot find and does not raise an error.
    if (uri == null) return 0
    var fileSize = 0L
    if (uri.scheme.equals("content")) {
        val cursor: Cursor? = context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
        return cursor?.use {
            val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
            if (it.moveToFirst()) {
                fileSize = cursor.getLong(sizeIndex)
            }
            fileSize
        } ?: 0
    } else if (uri.scheme.equals("file")) {
        val file = File(uri.path)
        if (file.exists()) {
            fileSize = file.length()
        }
    }
    return fileSize
}

fun isWithinSizeLimit(context: Context, uri: Uri?, maxSizeInBytes:Long) : Boolean
{
    // Unknown sizes count as zero, so a URI whose size cannot be found passes the limit.
    return getFileSize(context, uri) <= maxSizeInBytes
}

/**
 * getUriForFile throws if the file is not under a path configured for that authority.
 */
fun File.toContentUri(context: Context, fileProviderAuthority: String): Uri {
    return FileProvider.getUriForFile(
        context,
        fileProviderAuthority,
        this
    )
}

fun shareFile(context: Context, uri: Uri, shareTitle : String, mimeType: String = "application/*") {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.run {
        type = mimeType
        putExtra(Intent.EXTRA_TITLE, shareTitle)
        putExtra(Intent.EXTRA_STREAM, uri)
        // The read grant lets whichever app the user picks open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(shareIntent, shareTitle))
}
