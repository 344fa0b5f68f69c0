/*
 * Failure outcomes a document picker flow can report, including cancellation.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.entities

enum class UploadDocumentPickerError {
    FILE_LIMIT_EXCEED,
    FILE_SIZE_EXCEED,
    INVALID_FILE_TYPE,
    UPLOAD_FILE_CANCEL,
    UNKNOWN_FILE_ERROR,
}
