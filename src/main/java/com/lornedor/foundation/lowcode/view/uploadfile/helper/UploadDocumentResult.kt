/*
 * Outcome passed to the selector's callback: Error carries only a picker error, Success the
 * documents, and PartialSuccess the documents returned together with the error that limited them.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.helper

import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentEntity
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentPickerError

sealed class UploadDocumentResult {
  data class Error(private val error: UploadDocumentPickerError) : UploadDocumentResult()

  data class Success(val uploadedDocument: List<UploadDocumentEntity>) : UploadDocumentResult()

  data class PartialSuccess(
    val uploadedDocument: List<UploadDocumentEntity>,
    val error: UploadDocumentPickerError
  ) : UploadDocumentResult()
}
