/*
 * Extends the onboarding provider for document-upload screens. Picked documents are kept inside
 * the form field model named by getFilePickerListKey. Documents stored in values are loaded into
 * that field through updateDocument, and user picks and count changes go out through the
 * constructor callbacks. addDocumentsInConfig flattens the field's items into a JSON array in a
 * submission config. shouldSkipField reports the list field as skipped, so it reaches the config
 * only through addDocumentsInConfig.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.DocumentPickerDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import com.lornedor.onboarding.data.model.OnboardingCustomField
import org.json.JSONArray
import org.json.JSONObject
import unnamed.SBSDocument

open class OnboardingDocumentPickerDataProvider(
    context: Context,
    stageName: String,
    action: (Any?) -> Unit,
    documentPickerItemClickObserver: (String?, SBSDocument?, Int?) -> Unit,
    uploadedDocumentCount: (Int) -> Unit
) : OnboardingDataProvider(context, stageName, action),
    DocumentPickerDataProvider {

    /**
     * Returns an empty list; the picked documents live in the file-list field model instead.
     */
    override fun getDocuments(): List<DocumentPickerItem> {
        return emptyList()
    }

    override fun onDocumentCountChanged(count: Int) {
        uploadedDocumentCountAction.invoke(count)
    }

    override fun onDocumentSelected(identifier: String?, document: SBSDocument?, positionIndex: Int?) {
        itemClickObserver.invoke(identifier, document, positionIndex)
    }

    protected fun getCustomFields(): List<OnboardingCustomField>? {
        return customFields
    }

    open fun isUploadRequired(): Boolean = uploadRequired

    open fun getFilePickerListKey(): String = "file_picker_list"

    /**
     * Each object in "documents" contributes its document_type as identifier, plus file.url and
     * content_type. Entries that are not objects are skipped. A missing document_type becomes an
     * empty identifier, not null.
     */
    open fun loadDocumentsFromValues(values: JSONObject) {
        val documents = values.optJSONArray("documents")
        documents?.let {
            for (i in 0 until it.length()) {
                val document = it.optJSONObject(i)
                document?.let {
                    val optJSONObject = it.optJSONObject("file")
                    updateDocument(
                        it.optString("document_type"),
                        SBSDocument(
                            url = optJSONObject?.optString("url"),
                            contentType = it.optString("content_type")
                        ),
                        null
                    )
                }
            }
        }
    }

    open fun setCustomFields(fields: List<OnboardingCustomField>?) {
        customFields = fields
    }

    /**
     * A null identifier, or a missing file-list field model, leaves everything unchanged.
     */
    fun updateDocument(identifier: String?, document: SBSDocument?, viewType: Int?) {
        if (identifier != null) {
            getFieldModel(getFilePickerListKey())?.handleDocument(identifier, document, viewType)
        }
    }

    fun setHintParameter(hint: String?) {
        this.hintParameter = hint
    }

    /**
     * Null when the field model is absent or its value is not a list.
     */
    private val selectedDocuments: List<DocumentPickerItem>?
        get() = getFieldModel(getFilePickerListKey())?.getValue() as? List<DocumentPickerItem>

    /**
     * The localized upload hint falls back to the literal "5" as its parameter when no hint has
     * been set.
     */
    override val identifier: String
        get() = LocalizationUtils.getLocalizedString(
            LowCodeController.PACKAGE.ONBOARDING,
            "file_upload_hint_text",
            hintParameter ?: "5"
        )

    /**
     * An item with a single document is added as is. An item with a documents list expands into
     * one copy per document. An item with neither clears allValid, and an item with both is
     * dropped. Example: item A with one document and item B with two documents give an array of 3.
     */
    fun addDocumentsInConfig(identifier: String? = null, config: JSONObject?): JSONObject? {
        val documentItems = JSONArray()

        var allValid = true
        selectedDocuments?.forEach { item ->
            if (item.document == null && item.documents == null) {
                allValid = false
            } else if (item.document != null && item.documents == null) {
                documentItems.put(item)
            } else if (item.document == null && item.documents != null) {
                item.documents?.forEach { document ->
                    documentItems.put(item.copyWithDocument(document))
                }
            }
        }

        // The array is written under identifier, or under "documents" when identifier is null. The
        // key is left out when upload is not required and some item has no document. A null config
        // is returned unchanged.
        if (config != null && (isUploadRequired() || allValid)) {
            config.put(identifier ?: "documents", documentItems)
        }

        return config
    }

    override fun shouldSkipField(identifier: String): Boolean {
        return identifier == getFilePickerListKey() || super.shouldSkipField(identifier)
    }

    private var customFields: List<OnboardingCustomField>? = null
    /**
     * isUploadRequired is open, so subclasses can replace this default.
     */
    private var uploadRequired: Boolean = false
    private var hintParameter: String? = null
    private val itemClickObserver = documentPickerItemClickObserver
    private var uploadedDocumentCountAction: (Int) -> Unit = uploadedDocumentCount
}
