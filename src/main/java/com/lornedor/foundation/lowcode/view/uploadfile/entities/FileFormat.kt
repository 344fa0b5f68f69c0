/*
 * Maps file extensions to MIME types so a list of allowed extensions can become a MIME type array
 * for a document or image picker.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.entities

enum class FileFormat(val extension: String, val mimeType: String) {
    PNG(extension = "png", mimeType = "image/png"),
    JPEG(extension = "jpeg", mimeType = "image/jpeg"),
    JPG(extension = "jpg", mimeType = "image/jpg"),
    PDF(extension = "pdf", mimeType = "application/pdf"),
    CSV(extension = "csv", mimeType = "text/csv"),
    TXT(extension = "txt", mimeType = "text/plain"),
    UNKNOWN(extension = "unknown", mimeType = "unknown");

    companion object {
        /**
         * Unrecognised extensions resolve to UNKNOWN, whose mimeType fails every prefix test and
         * is dropped; e.g. ["PDF", "doc"] gives ["application/pdf"]. Duplicates are kept.
         */
        fun toDocumentMimeTypes(extensions: List<String>): Array<String> =
            extensions.map {
                fromExtension(it).mimeType
            }.filter {
                it.startsWith("text/") || it.startsWith("application/") || it.startsWith("image/")
            }.toTypedArray()

        fun toImageMimeTypes(extensions: List<String>): Array<String> =
            extensions.map {
                fromExtension(it).mimeType
            }.filter {
                it.startsWith("image/")
            }.toTypedArray()

        fun fromExtension(ext: String?): FileFormat {
            // The match ignores case, and a null or unmatched input yields UNKNOWN, never null.
            return entries.firstOrNull { it.extension.equals(ext, ignoreCase = true) } ?: UNKNOWN
        }
    }
}
