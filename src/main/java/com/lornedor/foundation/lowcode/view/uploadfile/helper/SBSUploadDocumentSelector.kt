/*
 * Lets the user supply documents from the camera, the image picker or the document picker, and
 * reports them as an UploadDocumentResult through a callback. selectDocument stores the callback
 * and size limit, then either requests camera permission or launches a picker. A captured photo's
 * content URI is kept in pendingPhotoUri until the camera returns. Picker results are capped at
 * maxFilesToSelect, then deliverResults turns the URIs into entities and classifies them by count
 * and size. Both launchers are registered in the constructor, so an instance must be created
 * before its caller reaches STARTED, as AndroidX requires.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.permissions.PermissionHelper
import com.lornedor.foundation.common.permissions.PermissionResult
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.openAppSettings
import com.lornedor.foundation.common.utils.toContentUri
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.uploadfile.entities.FileFormat
import com.lornedor.foundation.lowcode.view.uploadfile.entities.SBSUploadDocumentAction
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentPickerError
import com.lornedor.foundation.uicomponents.view.extensions.DialogProperties
import com.lornedor.foundation.uicomponents.view.extensions.createDialog

internal class SBSUploadDocumentSelector(
  private val context: Context,
  activityResultCaller: ActivityResultCaller
) {
  private val permissionHelper = PermissionHelper(context, activityResultCaller)
  private val documentFileHelper by lazy { DocumentFileHelper(context) }
  /**
   * Overwritten by every selectDocument call, so a result always goes to the most recent caller's
   * callback.
   */
  private var callback: ((UploadDocumentResult) -> Unit)? = null
  private var maxFileSizeInMb = 0L
  private var maxFilesToSelect = DEFAULT_MAX_FILES
  /**
   * Holds the camera output URI between launchCamera and onTakePhotoResult.
   */
  private var pendingPhotoUri: Uri? = null

  /**
   * Shown only when camera permission is permanently denied; the positive button opens the app's
   * settings screen.
   */
  private val cameraPermissionDialogProperties by lazy {
    DialogProperties(
      title = LocalizationUtils.getLocalizedString(
        LowCodeController.PACKAGE.FOUNDATION,
        "alert_camera_permission_denied_title"
      ),
      message = LocalizationUtils.getLocalizedString(
        LowCodeController.PACKAGE.FOUNDATION,
        "alert_camera_permission_denied_description"
      ),
      cancelable = true,
      positiveButton = LocalizationUtils.getLocalizedString(
        LowCodeController.PACKAGE.FOUNDATION,
        "alert_camera_permission_denied_settings"
      ),
      positiveAction = { context.openAppSettings() },
      applyLowCodeTheme = true
    )
  }
  private val takePhotoLauncher = activityResultCaller.registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) { result -> onTakePhotoResult(result) }

  private val pickFileLauncher = activityResultCaller.registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) { result -> onPickFileResult(result) }

  /**
   * The camera path always yields at most one photo; maxFileToBeSelected only affects the two
   * pickers.
   */
  fun selectDocument(
    uploadDocumentAction: SBSUploadDocumentAction,
    maxFileToBeSelected: Int,
    maxFileSizeInMb: Long,
    mimeType: List<String>,
    callback: (UploadDocumentResult) -> Unit
  ) {
    this.callback = callback
    this.maxFileSizeInMb = maxFileSizeInMb
    when (uploadDocumentAction) {
      SBSUploadDocumentAction.TAKE_PHOTO -> {
        // Cleared so that, if the new capture file cannot be created, a later RESULT_OK cannot
        // deliver an earlier photo.
        pendingPhotoUri = null
        requestCameraPermission(CAMERA_PERMISSION)
      }

      SBSUploadDocumentAction.PHOTO_LIBRARY -> launchImagePicker(maxFileToBeSelected, mimeType)
      SBSUploadDocumentAction.CHOOSE_FILE -> launchDocumentPicker(maxFileToBeSelected, mimeType)
      else -> SBSLogger.debug(TAG, "on nothing selected")
    }
  }

  private fun onTakePhotoResult(result: ActivityResult) {
    when (result.resultCode) {
      Activity.RESULT_OK -> {
        // A photo is reported only when an output URI was stored; otherwise nothing reaches the
        // callback.
        pendingPhotoUri?.let { deliverResults(listOf(it), false) }
      }
      Activity.RESULT_CANCELED -> {
        callback?.invoke(UploadDocumentResult.Error(UploadDocumentPickerError.UPLOAD_FILE_CANCEL))
      }
      else -> {
        callback?.invoke(UploadDocumentResult.Error(UploadDocumentPickerError.UNKNOWN_FILE_ERROR))
      }
    }
  }

  private fun onPickFileResult(result: ActivityResult) {
    // Only RESULT_OK is handled, so a cancelled or failed pick invokes no callback.
    if (result.resultCode == Activity.RESULT_OK) {
      result.data?.let { handlePickedData(it) }
    }
  }

  private fun handlePickedData(data: Intent) {
    val uris = mutableListOf<Uri>()
    var overLimitExceeded = false

    // Multi-selection arrives in clipData and single selection in data. With a limit of 3 and 5
    // clip items, the first 3 are kept and overLimitExceeded becomes true; exactly 3 items leave
    // it false, because the check only runs when another item exists.
    data.clipData?.let { clipData ->
      for (i in 0 until clipData.itemCount) {
        if (uris.size >= maxFilesToSelect) {
          overLimitExceeded = true
          break
        }
        val uri = clipData.getItemAt(i).uri
        uris.add(uri)
      }
    } ?: data.data?.let { uri ->
      uris.add(uri)
    }

    deliverResults(uris, overLimitExceeded)
  }

  private fun requestCameraPermission(permission: String) {
    permissionHelper.requestPermissions(
      arrayOf(permission),
      PermissionResult(
        onGranted = { launchCamera() },
        onPermanentlyDenied = { context.createDialog(cameraPermissionDialogProperties) }
      )
    )
  }

  private fun deliverResults(uris: List<Uri>, maxFileExceeded: Boolean) {
    val uploadDocuments = documentFileHelper.createEntities(uris)
    // Converts megabytes to bytes; for example, 5 MB gives 5 * 1024 * 1024 = 5,242,880 bytes.
    val maxSizeBytes = maxFileSizeInMb * FILE_SIZE_BYTES * FILE_SIZE_BYTES

    when {
      // The count check runs first, so when the limit was hit every entity is returned, without
      // any size filtering.
      maxFileExceeded -> {
        callback?.invoke(
          UploadDocumentResult.PartialSuccess(uploadDocuments, UploadDocumentPickerError.FILE_LIMIT_EXCEED)
        )
      }

      // Example: with a 1 MB limit, files of 500,000 and 2,000,000 bytes produce PartialSuccess
      // holding only the first, with FILE_SIZE_EXCEED.
      uploadDocuments.any { it.size > maxSizeBytes } -> {
        val validFiles = uploadDocuments.filter { it.size <= maxSizeBytes }
        callback?.invoke(
          UploadDocumentResult.PartialSuccess(validFiles, UploadDocumentPickerError.FILE_SIZE_EXCEED)
        )
      }

      else -> {
        callback?.invoke(UploadDocumentResult.Success(uploadDocuments))
      }
    }
  }

  private fun launchDocumentPicker(maxFileToBeSelected: Int, mimeType: List<String>) {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
      // The wildcard type lets EXTRA_MIME_TYPES carry the real list of allowed types.
      type = "*/*"
      putExtra(Intent.EXTRA_MIME_TYPES, FileFormat.toDocumentMimeTypes(mimeType))
      putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxFileToBeSelected > 1)
    }
    // Set before launching, because handlePickedData reads it when the result comes back.
    maxFilesToSelect = maxFileToBeSelected
    pickFileLauncher.launch(intent)
  }

  private fun launchCamera() {
    // Any failure while creating the file or launching the camera is reported to the callback
    // as an unknown file error.
    runCatching {
      val photoFile = documentFileHelper.createImageFile(FileFormat.JPEG.extension)
      // The file is exposed through the FileProvider authority as a content URI, so the camera app
      // can write to it.
      pendingPhotoUri = photoFile.toContentUri(context, SBSFoundation.fileProviderAuthority)
      val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
        putExtra(MediaStore.EXTRA_OUTPUT, pendingPhotoUri)
        putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
      }
      takePhotoLauncher.launch(cameraIntent)
    }.onFailure {
      callback?.invoke(UploadDocumentResult.Error(UploadDocumentPickerError.UNKNOWN_FILE_ERROR))
    }
  }

  private fun launchImagePicker(maxFileToBeSelected: Int, filterImageMimeTypes: List<String>) {
    // The system photo picker is used only on API 33+ and only for multi-selection; otherwise
    // ACTION_GET_CONTENT is used.
    val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && maxFileToBeSelected > 1) {
      Intent(MediaStore.ACTION_PICK_IMAGES).apply {
        putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxFileToBeSelected)
      }
    } else {
      Intent(Intent.ACTION_GET_CONTENT).apply {
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxFileToBeSelected > 1)
      }
    }.apply {
      type = "image/*"
      putExtra(Intent.EXTRA_MIME_TYPES, FileFormat.toImageMimeTypes(filterImageMimeTypes))
    }
    maxFilesToSelect = maxFileToBeSelected
    pickFileLauncher.launch(intent)
  }

  companion object {
    private const val CAMERA_PERMISSION = Manifest.permission.CAMERA
    private const val TAG = "SBSUploadDocumentSelector"
    private const val DEFAULT_MAX_FILES = 1
    /**
     * Applied twice in deliverResults to turn megabytes into bytes.
     */
    private const val FILE_SIZE_BYTES = 1024L
  }
}
