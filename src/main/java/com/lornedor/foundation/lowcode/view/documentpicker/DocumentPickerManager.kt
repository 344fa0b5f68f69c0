/*
 * Launches the camera, an image picker or a PDF picker from a FragmentActivity and hands the
 * chosen file's URI to a caller-supplied observer as an SBSDocument. pickDocument first stores the
 * request code and observers in companion state, then either requests the camera permission or
 * starts an activity through launchers registered in the constructor. The permission callback
 * re-enters pickDocument with the stored values. The activity result callback dispatches on the
 * stored code and then clears both observers. Because the state lives in the companion, every
 * instance shares it and each pickDocument call replaces it.
 */
package com.lornedor.foundation.lowcode.view.documentpicker

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.getOrCreateSubDirectory
import unnamed.SBSDocument
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("DEPRECATION")
class DocumentPickerManager(private val context: Context) {

    /**
     * Both launchers stay null when the context is not a FragmentActivity, and then every launch
     * call here does nothing.
     */
    private var activityLauncher: ActivityResultLauncher<Intent>? = null
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Set by launchCamera to the URI the camera writes into; handleCameraResult rebuilds it from
     * capturedFilePath when this instance never set it.
     */
    private lateinit var currentImageUri: Uri
    private val errorMessage = "Error while taking photo from camera"

    /**
     * Registration runs in the constructor because AndroidX requires result callbacks to be
     * registered before the activity reaches STARTED, after which registerForActivityResult throws
     * IllegalStateException.
     */
    init {
        initLaunchers()
    }

    companion object {
        private var capturedFilePath: String? = null
        private var documentObserver: ((SBSDocument?) -> Unit)? = null
        private var errorObserver: ((DocumentPickerError) -> Unit)? = null
        private var requestCode = -1
    }

    /**
     * Enum class to represent the error while picking document
     * @property FILE_SIZE_EXCEED - Error to indicate file is greater than existing limit
     * @property PERMISSION_NOT_GRANTED - Error to indicate if user has not granted required permission
     * @property FILE_READ_ERROR - Error to indicate any exception while reading the document
     */
    enum class DocumentPickerError {
        FILE_SIZE_EXCEED,
        PERMISSION_NOT_GRANTED,
        FILE_READ_ERROR
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts the request
     * and returns false, and the permission callback continues the pick.
     */
    private fun checkOrRequestPermission(permission: String): Boolean {
        return if (ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            permissionLauncher?.launch(permission)
            false
        }
    }

    /**
     * Method to create image file with current time stamp
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir: File? = context.filesDir?.getOrCreateSubDirectory("images")
        // The name is JPEG_, a yyyyMMdd_HHmmss stamp and a generated string, ending in .jpg, in
        // the images subdirectory of filesDir; the path goes to the companion so the camera result
        // can rebuild the URI.
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
            capturedFilePath = absolutePath
        }
    }

    private fun handleActivityResult(data: Intent?) {
        when (requestCode) {
            101 -> handleCameraResult()
            // Persistable read permission keeps the picked document URI readable after this result
            // is handled.
            102 -> data?.data?.let {
                context.contentResolver.takePersistableUriPermission(it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
                handleGalleryResult(it)
            }
            103 -> data?.data?.let {
                context.contentResolver.takePersistableUriPermission(it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
                handlePdfResult(it)
            }
        }
    }

    private fun handleCameraResult() {
        val path = capturedFilePath
        // Uses the same FileProvider authority string as launchCamera, so both produce the URI for
        // the same captured file.
        if (!::currentImageUri.isInitialized && path != null) {
            currentImageUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.sbsfoundation.file_provider",
                File(path)
            )
        }
        documentObserver?.invoke(SBSDocument(fileUri = currentImageUri))
    }

    private fun handleGalleryResult(uri: Uri) {
        documentObserver?.invoke(SBSDocument(fileUri = uri))
    }

    private fun handlePdfResult(uri: Uri) {
        documentObserver?.invoke(SBSDocument(fileUri = uri))
    }

    private fun initLaunchers() {
        activityLauncher = (context as? FragmentActivity)?.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // RESULT_OK goes to the branch for the stored request code; any other result code
                // reports FILE_READ_ERROR.
                handleActivityResult(result.data)
            } else {
                errorObserver?.invoke(DocumentPickerError.FILE_READ_ERROR)
            }
            // Observers are cleared after every result, so each pickDocument call gets at most one
            // callback from this launcher.
            documentObserver = null
            errorObserver = null
        }

        permissionLauncher = (context as? FragmentActivity)?.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                pickDocument(requestCode, documentObserver, errorObserver)
            } else {
                // A denied permission opens the app's settings page through the activity launcher,
                // so returning from it also passes through the result callback and clears the
                // observers.
                openAppSettings()
            }
        }
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        activityLauncher?.launch(intent)
    }

    private fun launchFilePicker(mediaType: String) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = mediaType
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // ActivityNotFoundException is swallowed and other exceptions are only logged; neither
        // path calls the error observer.
        try {
            activityLauncher?.launch(intent)
        } catch (_: ActivityNotFoundException) {
        } catch (e: Exception) {
            SBSLogger.logError(message = "Error while opening PDF Picker", throwable = e)
        }
    }

    private fun launchCamera() {
        try {
            val photoFile = createImageFile()
            val photoURI = FileProvider.getUriForFile(
                context,
                "${context.packageName}.sbsfoundation.file_provider",
                photoFile
            )
            currentImageUri = photoURI
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                // With EXTRA_OUTPUT the camera writes into photoFile, so handleCameraResult does
                // not read the returned intent data.
                putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            }
            activityLauncher?.launch(takePictureIntent)
        } catch (e: IOException) {
            SBSLogger.logError(errorMessage, throwable = e)
            errorObserver?.invoke(DocumentPickerError.FILE_READ_ERROR)
        } catch (e: ActivityNotFoundException) {
            SBSLogger.logError(errorMessage, throwable = e)
            errorObserver?.invoke(DocumentPickerError.FILE_READ_ERROR)
        } catch (e: Exception) {
            SBSLogger.logError(errorMessage, throwable = e)
        }
    }

    /**
     * Multiplies in Long, so large sizes do not overflow Int: 5 gives 5 * 1024 * 1024 = 5242880.
     */
    fun megabytesToBytes(size: Int): Long {
        val kilo = 1024.toLong()
        return size * kilo * kilo
    }


    /**
     * Method to display file picker, based on requestCode it takes the picture from internal storage
     * or pdf files.
     * If requestCode is the camera one, a permission will be requested
     */
    fun pickDocument(requestCode: Int,
                     observer: ((SBSDocument?) -> Unit)?,
                     errorObserver: ((DocumentPickerError) -> Unit)?) {
        // State is stored before branching because the permission and result callbacks read it
        // later; codes other than 101, 102 and 103 store it and launch nothing.
        DocumentPickerManager.requestCode = requestCode
        DocumentPickerManager.documentObserver = observer
        DocumentPickerManager.errorObserver = errorObserver
        when (requestCode) {
            101 -> {
                if (checkOrRequestPermission(Manifest.permission.CAMERA)) {
                    launchCamera()
                }
            }
            102 -> {
                launchFilePicker("image/*")
            }
            103 -> {
                launchFilePicker("application/pdf")
            }
        }
    }
}
