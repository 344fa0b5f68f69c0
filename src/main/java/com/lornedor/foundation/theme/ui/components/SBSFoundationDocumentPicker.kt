/*
 * Lets a user attach one image, picked as a document or taken with the camera, and shows it as a
 * preview. Clicks route to openDocumentPicker or openCamera, which start an activity from the
 * hosting Activity; openCamera also keeps its output URI in cameraUri. setValue then fills
 * selectedUri from a Uri, a String or, for a camera result, Unit, and swaps the action buttons for
 * the preview. Tapping the preview undoes that, and getValue reports selectedUri.
 */
package com.lornedor.foundation.theme.ui.components

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.config.ui.utils.DesignSystem
import com.lornedor.foundation.databinding.FieldDocumentPickerBinding
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class SBSFoundationDocumentPicker : SBSFoundationUIComponent(), View.OnClickListener {

    private var hasError = false
    private var binding: FieldDocumentPickerBinding? = FieldDocumentPickerBinding.bind(this)
    private lateinit var takePhotoView: View
    private lateinit var chooseFileView: View
    private lateinit var contentView: View
    private lateinit var errorTextView: TextView
    private var requestCode = 0
    /**
     * Returned by getValue; null until setValue stores something and again after clearSelection.
     */
    private var selectedUri: Uri? = null
    /**
     * Output URI of the pending camera capture, read by the Unit branch of setValue; a null value
     * passed to setValue leaves it as it is.
     */
    private var cameraUri: Uri? = null

    override fun getLayoutId(): Int = R.layout.flowcode_document_picker

    override fun getValue(): Any? {
        return selectedUri
    }

    override fun setValue(value: Any?) {
        if (value != null) {
            when (value) {
                is Uri -> {
                    selectedUri = value
                    binding?.actionsLayout?.visibility = View.GONE
                    binding?.container?.visibility = View.VISIBLE
                    binding?.previewImage?.setImageURI(selectedUri)
                }
                is Unit -> {
                    selectedUri = cameraUri
                    binding?.actionsLayout?.visibility = View.GONE
                    binding?.container?.visibility = View.VISIBLE
                    binding?.previewImage?.setImageURI(selectedUri)
                }
                is String -> {
                    // The literal text "null" is skipped, and because this returns early,
                    // cameraUri is kept as well.
                    if (value == "null") return
                    selectedUri = Uri.parse(value)
                    binding?.actionsLayout?.visibility = View.GONE
                    binding?.container?.visibility = View.VISIBLE
                    binding?.previewImage?.setImageURI(selectedUri)
                }
            }

            // Reached for every other non-null value, including types not matched above, so a
            // stored camera URI is used at most once.
            cameraUri = null
        }
    }

    /**
     * Any click first hides the current error; clicks from other views do nothing further.
     */
    override fun onClick(view: View?) {
        clearError()
        if (view == chooseFileView) {
            openDocumentPicker()
            return
        }

        if (view == takePhotoView) {
            openCamera()
            return
        }

        if (view == binding?.container) {
            clearSelection()
            return
        }
    }

    override fun setError(error: String?) {
        hasError = true
        errorTextView.visibility = View.VISIBLE
        errorTextView.text = error
    }

    fun clearError() {
        hasError = false
        errorTextView.visibility = View.GONE
        errorTextView.text = null
    }

    /**
     * Colors come from config.themeColors, with R.color.k as the fallback for the icon, hint,
     * remove icon and title, and R.color.d for the subtitle; each text color is set after that
     * view's typography style.
     */
    fun setColors(config: SBSFoundationPackageConfig) {
        contentView.setBackgroundColor(Color.WHITE)
        DesignSystem.Typography.applyBodyStyle(errorTextView, config)
        binding?.icon?.setColorFilter(
            config.themeColors?.primaryColor ?: ContextCompat.getColor(context, R.color.k),
            PorterDuff.Mode.SRC_IN
        )
        binding?.hint?.let { hint ->
            DesignSystem.Typography.applyCaptionStyle(hint, config)
        }
        binding?.hint?.setTextColor(config.themeColors?.primaryColor ?: ContextCompat.getColor(context, R.color.k))
        binding?.removeIcon?.setColorFilter(
            config.themeColors?.primaryColor ?: ContextCompat.getColor(context, R.color.k),
            PorterDuff.Mode.SRC_IN
        )
        binding?.title?.let { title ->
            DesignSystem.Typography.applyCaptionStyle(title, config)
        }
        binding?.title?.setTextColor(config.themeColors?.primaryColor ?: ContextCompat.getColor(context, R.color.k))
        binding?.subtitle?.let { subtitle ->
            DesignSystem.Typography.applyLabelStyle(subtitle, config)
        }
        binding?.subtitle?.setTextColor(config.themeColors?.captionTextColor ?: ContextCompat.getColor(context, R.color.d))
    }

    private fun openDocumentPicker() {
        // The context must be an Activity, or the cast below throws.
        val intent = Intent()
            .setType("image/*")
            .setAction(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)

        (context as Activity).startActivityForResult(intent, requestCode)
    }

    /**
     * Reverses what setValue shows: the preview is hidden and emptied, the action buttons are
     * visible again and the selection is cleared.
     */
    private fun clearSelection() {
        binding?.container?.visibility = View.GONE
        binding?.previewImage?.setImageURI(null)
        binding?.actionsLayout?.visibility = View.VISIBLE
        selectedUri = null
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // Files go in app-internal storage; createTempFile adds random digits between the
        // JPEG_<yyyyMMdd_HHmmss>_ prefix and .jpg, so two captures in the same second still get
        // distinct files.
        val storageDir: File? = context.filesDir
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    /**
     * Does nothing when no activity handles ACTION_IMAGE_CAPTURE or the file cannot be created, so
     * cameraUri keeps its previous value in those cases.
     */
    private fun openCamera() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(context.packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The file is exposed through the FileProvider authority from
                    // SBSFoundation.instance, so the camera app can write the image to it through
                    // EXTRA_OUTPUT.
                    cameraUri =
                        FileProvider.getUriForFile(
                            context,
                            SBSFoundation.instance.fileProviderAuthority,
                            it
                        )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                    (context as Activity).startActivityForResult(takePictureIntent, requestCode)
                }
            }
        }
    }
}
