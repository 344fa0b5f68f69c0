/*
 * Actions offered for an uploaded document, each keyed by a string that fromAction resolves.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.entities

enum class SBSUploadDocumentAction(val action: String) {
    TAKE_PHOTO("take_photo"),
    PHOTO_LIBRARY("photo_library"),
    CHOOSE_FILE("choose_file"),
    REPLACE_FILE("replace_file"),
    REMOVE_FILE("remove_file"),
    SHARE_FILE("share_file")
    ;

    companion object {
        fun fromAction(ext: String): SBSUploadDocumentAction? {
            // The match ignores case, and an unmatched string returns null rather than a fallback
            // entry.
            return entries.firstOrNull { it.action.equals(ext, ignoreCase = true) }
        }
    }
}
