/*
 * Bundles a content resolver and Uri for the file, its type and name, plus an optional address
 * type that defaults to null.
 */
package com.lornedor.onboarding.domain.usecases

import android.content.ContentResolver
import android.net.Uri

class UploadDocumentUseCaseRequestValue(val contentResolver: ContentResolver, val type: String, val uri: Uri, val fileName: String, val addressType: String? = null)
