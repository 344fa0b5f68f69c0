package com.lornedor.banking.core.banking.accounts.entities

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable model to transport the files fetched from preview document to preview.
 * @param fileUri the filepath for the displayer to access the file.
 * @param deleteFileOnLifecycle Indicates if the file needs to be deleted when leaving the displayer.
 * @param screenId the id of the screen showing the preview.
 * @param screenIdentifier the identifier of the screen showing the preview.
 */
@Parcelize
data class DocumentPreviewModel(
    val fileUri: Uri?,
    val deleteFileOnLifecycle: Boolean,
    val screenId: Int,
    val screenIdentifier: String,
) : Parcelable
