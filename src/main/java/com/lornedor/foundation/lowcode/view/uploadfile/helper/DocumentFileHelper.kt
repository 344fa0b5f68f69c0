/*
 * Turns selected content URIs into UploadDocumentEntity values and creates target files for images
 * under the app's files directory. createEntities grants read access for each URI, then reads its
 * name and size through shared utils. It derives the format from the name's extension.
 * createImageFile names each file after the current time in whole seconds.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lornedor.foundation.common.utils.getFileName
import com.lornedor.foundation.common.utils.getFileSize
import com.lornedor.foundation.common.utils.getOrCreateSubDirectory
import com.lornedor.foundation.lowcode.view.uploadfile.entities.FileFormat
import com.lornedor.foundation.lowcode.view.uploadfile.entities.FileType
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentEntity
import java.io.File
import java.util.UUID

class DocumentFileHelper(
    private val context: Context
) {
    fun createEntities(uris: List<Uri>): List<UploadDocumentEntity> {
        return uris.map {
            // The grant goes to this app's own package, one URI at a time, before the name and
            // size are read.
            context.grantUriPermission(
                context.packageName,
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            val fileName = it.getFileName(context)
            // Each URI gets a random id, so URIs mapped within the same millisecond
            // still get distinct ids.
            UploadDocumentEntity(
                id = UUID.randomUUID().toString(),
                fileType = FileType.UriType(it),
                fileFormat = FileFormat.fromExtension(fileName?.substringAfterLast('.')),
                name = fileName,
                size = getFileSize(context, it)
            )
        }
    }

    fun createImageFile(extension: String): File {
        val imageDir = context.filesDir?.run {
            getOrCreateSubDirectory("images")
        }
        // For example, 12345678 ms becomes "12345.jpg". Two calls within the same second with the
        // same extension return the same path.
        return File(imageDir, "${System.currentTimeMillis() / 1000}.$extension")
    }
}
