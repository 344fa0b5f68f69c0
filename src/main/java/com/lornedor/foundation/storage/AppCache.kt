package com.lornedor.foundation.storage

import android.content.Context

object AppCache {
    private var subdirectory : String = ""
    private var fileExtension : String = FileExtension.PNG.extension

    /**
     * Builds the path of a cached file inside the app's cache directory.
     */
    fun buildFilePath(fileName: String, context: Context): String {
        // fileName gets the current extension appended, so pass it without one; e.g. "logo"
        // becomes "logo.png".
        return "${context.cacheDir}/$subdirectory/$fileName.${fileExtension}"
    }

    enum class FileExtension(val extension: String) {
        JPEG("jpg"),
        PNG("png")
    }
}
