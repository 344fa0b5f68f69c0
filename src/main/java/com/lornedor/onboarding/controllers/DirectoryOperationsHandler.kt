/*
 * Gives a fixed images folder under the app's private files directory and leaves directory
 * deletion to implementers.
 */
package com.lornedor.onboarding.controllers

import android.content.Context
import java.io.File

interface DirectoryOperationsHandler {

    fun getImagesDirectory(context: Context): File =
        File(context.filesDir, "images")

    fun deleteDirectory(directory: File)

}
