/*
 * Parcelable selection settings: file size and file count limits, the supported file list, and
 * optional invalid-file error text.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SelectDocumentConfig(
    val maxFileSize: Long,
    val supportedFiles: List<String>,
    val maxFile: Int,
    val defaultInvalidErrorText: String?,
) : Parcelable
