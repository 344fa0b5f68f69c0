package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.lowcode.controller.CheckBoxStickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.controller.DocumentPickerDataProvider
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import org.json.JSONArray
import org.json.JSONObject
import unnamed.SBSDocument

class CustomInfoDataProvider(
    _context: Context, _stageName: String,
    override val action: ((Any?) -> Unit),
    documentPickerItemClickObserver: (String?, SBSDocument?, Int?) -> Unit,
    override val labelSubtitle: String? = null,
    override val topButtonAction: (Any?) -> Unit = action,
    override val bottomButtonAction: ((Any?) -> Unit)? = action,
    private val checkBoxTextAction: ((Any?) -> Unit)? = null,
    private val topButtonEnableObserver: MutableLiveData<Boolean>?,
    uploadedDocumentCount: (Int) -> Unit
) :
    OnboardingDocumentPickerDataProvider(
        _context, _stageName, action
        ,documentPickerItemClickObserver
        ,uploadedDocumentCount
    ),
    DocumentPickerDataProvider,
    CheckBoxStickyButtonActionDataProvider{

    override fun getCheckBoxTextAction(): ((Any?) -> Unit)? = checkBoxTextAction

    override fun getTopButtonEnableObserver(): MutableLiveData<Boolean>? = topButtonEnableObserver

    var documents: List<DocumentPickerItem>? = null
        private set

    override fun getDocuments(): List<DocumentPickerItem> = documents ?: emptyList()

    /**
     * Always reads the "file_picker_list" field model, whatever key is passed. Returns null when
     * the value is not a List.
     */
    fun getFilePickerList(key: String): List<DocumentPickerItem>? {
        val value = getFieldModel("file_picker_list")?.getValue()
        return if (value is List<*>) value as? List<DocumentPickerItem> else null
    }

    fun setPickerItems(items: List<DocumentPickerItem>?) {
        this.documents = items
    }

    override fun collectFormValues(isValidationRequired: Boolean): JSONObject? {
        val documents = JSONArray()
        var uploadCompleted = true
        val formValues = super.collectFormValues(isValidationRequired)
        // Documents are only attached when every picker item carries a document
        getFilePickerList("file_picker_list")?.forEach {
            if (it.document != null) documents.put(it) else uploadCompleted = false
        }
        // A missing or empty picker list leaves uploadCompleted true, so an empty "documents"
        // array is still attached.
        if (uploadCompleted) formValues?.put("documents", documents)
        return formValues
    }

    override fun shouldSkipField(key: String): Boolean {
        // Keeps the raw picker field out of the base form values, because its items are sent under
        // "documents" instead.
        if (key == "file_picker_list") return true
        return super.shouldSkipField(key)
    }

    override fun setFormValues(values: JSONObject) {
        // Each entry is matched by "document_type". A missing key gives "" through optString, and
        // a missing "file" object gives a null URL.
        values.optJSONArray("documents")?.let { documents ->
            for (i in 0 until documents.length()) {
                documents.optJSONObject(i)?.let { document ->
                    updateDocument(
                        document.optString("document_type"),
                        SBSDocument(
                            url = document.optJSONObject("file")?.optString("url"),
                            contentType = document.optString("content_type")
                        ),
                        null
                    )
                }
            }
        }
        // Documents are restored from the same JSON before the base class applies the remaining
        // values.
        super.setFormValues(values)
    }


}
