/*
 * Parcelable record of one document: its id, optional location wrapper, resolved FileFormat,
 * optional name and size.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UploadDocumentEntity(
    val id: String,
    val fileType: FileType?,
    val fileFormat: FileFormat,
    val name: String?,
    val size: Long,
) : Parcelable
