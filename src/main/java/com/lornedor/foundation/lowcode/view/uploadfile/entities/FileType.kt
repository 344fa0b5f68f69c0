/*
 * Parcelable wrapper around an optional Uri, so a file reference can travel through Android
 * bundles.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.entities

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
sealed class FileType : Parcelable {
    @Parcelize
    data class UriType(val uri: Uri?) : FileType()
}
