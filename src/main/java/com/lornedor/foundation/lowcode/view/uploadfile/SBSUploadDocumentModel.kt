package com.lornedor.foundation.lowcode.view.uploadfile

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSUploadDocumentProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

/**
 * Form field for picking documents. Its value is the list held by the upload view.
 */
class SBSUploadDocumentModel(
        private val packageName: LowCodeController.PACKAGE,
        private val dto: SBSDesignElementDTO,
        private val context: Context,
        private val screenData: ViewModelFactory.ScreenDataProvider
) : SBSFormFieldModel(screenData) {
    private val props: SBSUploadDocumentProps = Gson().fromJson(dto.props, SBSUploadDocumentProps::class.java)
    private var uploadView: SBSUploadDocumentView? = null

    /**
     * screenData is assigned before this init block runs, so the overridden dataProvider getter
     * already returns it here.
     */
    init {
        (dataProvider as? SBSFormScreenDataProvider)?.registerModel(this)
    }

    override val dataProvider: ViewModelFactory.ScreenDataProvider
        get() = screenData

    /**
     * Get the identifier for the upload document model.
     * @return The identifier string.
     */
    override fun getIdentifier(): String {
        return props.attribute
    }

    /**
     * Get the value of the upload document model.
     * @return The selected document list.
     */
    override fun getValue(): Any? {
        // Null until createView has run.
        return uploadView?.selectedDocumentList
    }

    /**
     * Show the upload document view (no-op).
     */
    override fun show() {
    }

    /**
     * Hide the upload document view (no-op).
     */
    override fun hide() {
    }

    /**
     * Validate the upload document model.
     * @return True if valid, false otherwise.
     */
    override fun validate(): Boolean {
        // Before createView the count is 0, so a required field fails, and showError has no view
        // to show it on.
        val count = uploadView?.selectedDocumentList?.size ?: 0
        // An optional value of null or false makes the field required.
        val isValid = count > 0 || props.optional == true
        if (!isValid) {
            showError(LocalizationUtils.getLocalizedString(packageName, props.defaultErrorText))
        }
        return isValid
    }

    /**
     * Show error for the upload document model.
     * @param value Error message.
     */
    override fun showError(value: String?) {
        value?.let { uploadView?.showError(it) }
    }

    /**
     * Set the value of the upload document model (no-op).
     * @param value Value as string.
     */
    override fun setValue(value: String?) {
        // Not used for document upload
    }

    /**
     * Create the view for the upload document model.
     * @return SBSUploadDocumentView instance.
     */
    override fun createView(): View {
        // Each call builds a new view and replaces the one that getValue, validate and showError
        // read.
        uploadView = SBSUploadDocumentView(
                context,
                null,
                props,
                packageName,
                dto.mappings
        )
        return uploadView!!
    }
}
