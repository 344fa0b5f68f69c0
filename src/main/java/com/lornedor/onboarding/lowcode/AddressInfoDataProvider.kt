/*
 * Backs the address stage of onboarding, where one form serves residential, home and office
 * addresses according to addressType. onScreenChanged sets addressType and clears earlier
 * selections. setFormValues picks the sub-object for the current type, preferring the copy in
 * addressesJson. It then loads that object's documents and writes stored dropdown selections back
 * into their fields before the parent fills the form. On collection, the dropdown choices that
 * transformValue recorded are attached under selected_drop_down_value, so the next setFormValues
 * can restore them.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.CheckBoxStickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.controller.SBSToggleDataProvider
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.ui.addressInfo.SBSAddressType
import com.lornedor.onboarding.ui.common.IBottomActionListener
import com.lornedor.onboarding.ui.common.IMultiScreenDataProvider
import org.json.JSONArray
import org.json.JSONObject
import unnamed.SBSDocument

/**
 * The top and bottom button actions default to the same action callback unless the caller passes
 * others.
 */
class AddressInfoDataProvider(
    _context: Context,
    _stageName: String,
    private val errorObserver: MutableLiveData<String>,
    override var action: (Any?) -> Unit,
    private val defaultTextKey: String? = null,
    documentPickerItemClickObserver: (String?, SBSDocument?, Int?) -> Unit,
    uploadedDocumentCount: (Int) -> Unit,
    override var topButtonAction: (Any?) -> Unit = action,
    override var bottomButtonAction: ((Any?) -> Unit)? = action,
    private var checkBoxTextAction: ((Any?) -> Unit)? = null,
    private val topButtonEnableObserver: MutableLiveData<Boolean>?
) : OnboardingDocumentPickerDataProvider(
    _context,
    _stageName,
    action,
    documentPickerItemClickObserver,
    uploadedDocumentCount
), IMultiScreenDataProvider, SBSToggleDataProvider, IBottomActionListener,
    CheckBoxStickyButtonActionDataProvider {
    private var dropdownItems: List<DocumentPickerItem>? = null
    private var addressType: String? = null
    /**
     * Both counts are set through the JvmName-renamed setters and read by getValue to choose the
     * upload description.
     */
    var requiredDocumentCount : Int? = null
    var uploadedDocumentCount : Int? = null
    private var addressCustomFields: List<OnboardingCustomField>? = null

    // Writes each selected dropdown item's id into the form field it belongs to.
    private fun JSONObject.applyDropdownValues(): JSONObject {
        optJSONArray(selectedValueKey)?.let { selected ->
            for (i in 0 until selected.length()) {
                selected.optJSONObject(i)?.let { item ->
                    put(item.optString("field_name"), item.optString("item_id"))
                }
            }
        }
        return this
    }
    /**
     * Undoes applyDropdownValues: org.json's put with a null value deletes the key, so each named
     * field is removed, and then the selection array itself is removed.
     */
    private fun JSONObject.clearDropdownValues(): JSONObject {
        optJSONArray(selectedValueKey)?.let { selected ->
            for (i in 0 until selected.length()) {
                selected.optJSONObject(i)?.let { item ->
                    put(item.optString("field_name"), null)
                }
            }
        }
        remove(selectedValueKey)
        return this
    }

    /**
     * Holds the address objects keyed residential, home or office; setFormValues reads these
     * before the form object it is given.
     */
    val addressesJson  : JSONObject = JSONObject()

    /**
     * Holds the dropdown entries recorded by transformValue; it is reset in onScreenChanged so
     * that picks from another address type do not reach collectFormValues.
     */
    private var selectedItems : JSONArray = JSONArray()
    private val selectedValueKey = "selected_drop_down_value"
    private var enabled : Boolean = true

    override fun isUploadRequired(): Boolean = enabled

    override val labelSubtitle: String?
        get() = defaultTextKey

    override fun getCheckBoxTextAction(): ActionCallback? = checkBoxTextAction
    override fun getTopButtonEnableObserver(): MutableLiveData<Boolean>? {
        return topButtonEnableObserver
    }

    fun setAddressCustomFields(list: List<OnboardingCustomField>?) {addressCustomFields = list}

    override fun collectFormValues(isValidationRequired: Boolean): JSONObject? {
        val _stageValue = super.collectFormValues(isValidationRequired)
        // The array is added only when something was chosen and the parent returned values.
        if (selectedItems.length() >0) _stageValue?.put(selectedValueKey,selectedItems)
        return _stageValue
    }

    override fun loadDocumentsFromValues(values: JSONObject) {
        values.optJSONArray("documents")?.let { documents ->
            for (i in 0 until documents.length()) {
                val item = documents.opt(i)
                // Entries may be DocumentPickerItem objects or plain JSON; the two checks are
                // independent, so each entry takes whichever branch matches its type.
                if (item is DocumentPickerItem) {
                    updateDocument(item.documentIdentifier, item.document, null)
                }
                documents.optJSONObject(i)?.let { document ->
                    updateDocument(
                        document.optString("type"),
                        SBSDocument(
                            url = document.optString("url"),
                            contentType = document.optString("content_type"),
                            documentId = document.optInt("id")
                        ),
                        null
                    )
                }
            }
        }
    }

    override fun setFormValues(_formObject: JSONObject) {
        // Document-upload variants share the base type's entry, e.g. HOME_DOCUMENT_UPLOAD reads
        // "home"; any other addressType yields null, and nothing is applied.
        val _jsonObject  = when (addressType) {
            SBSAddressType.RESIDENTIAL.value,SBSAddressType.RESIDENTIAL_DOCUMENT_UPLOAD.value -> {unwrapJsonField("residential",_formObject)}
            SBSAddressType.HOME.value,SBSAddressType.HOME_DOCUMENT_UPLOAD.value -> {unwrapJsonField("home",_formObject)}
            SBSAddressType.OFFICE.value,SBSAddressType.OFFICE_DOCUMENT_UPLOAD.value -> {unwrapJsonField("office",_formObject)}
            else -> { null}}
        _jsonObject?.applyDropdownValues()?.run {
            prefillDateFields(this,addressCustomFields)
            super.setFormValues(this)
        }
    }

    // Prefers the locally stored address; documents come from it only when it has any.
    private fun unwrapJsonField(_jsonFieldKey  : String, _formObject: JSONObject) : JSONObject {
        val _jsonObject  = addressesJson.optJSONObject(_jsonFieldKey) ?: _formObject.optJSONObject(_jsonFieldKey)
        // When neither source has the entry, an empty object is used, so no documents load and an
        // empty object is returned.
        loadDocumentsFromValues((if (addressesJson.optJSONObject(_jsonFieldKey)?.has("documents") == true) addressesJson.optJSONObject(
            _jsonFieldKey) else _formObject.optJSONObject(_jsonFieldKey)) ?: JSONObject())
        return _jsonObject?: JSONObject()
    }

    override fun getDocuments(): List<DocumentPickerItem> {
        return dropdownItems ?: emptyList()
    }

    override fun transformValue(key: String, value: Any?): Any? {
        // Only dropdown fields whose query category matches addressType are handled here. A string
        // value is parsed as a JSON item, appended to selectedItems and replaced by its item_name.
        // A non-string or unparseable value is returned as it is.
        return if (getDropDownQueries().containsKey(key) && (getDropDownQueries()[key]?.category) == addressType){
            try {
                (value as? String)?.let { JSONObject(it) }?.run {
                    selectedItems.put(this)
                    return optString("item_name")
                }
            } catch (ex :Exception) {}
            value
        } else super.transformValue(key,value) }

    override fun setToggleStatus(identifier: String, status: Boolean) {
        if (identifier == "home_country_address_toggle")  {
            // Turning the toggle on seeds home from residential only when residential exists and
            // home is not already present, so an existing home entry is kept.
            if (status) addressesJson.optJSONObject("residential")?.run {
                if (!addressesJson.has("home")) {
                    // The residential object is deep-copied through its string form and stripped
                    // of dropdown fields and the selection array, so home shares no objects with
                    // residential.
                    addressesJson.put("home",
                        JSONObject(toString()).clearDropdownValues()
                            .run { JSONObject(toString()) })
                    // setFormValues resolves the entry again through unwrapJsonField, which reads
                    // addressesJson first, so the fields shown follow the current addressType.
                    setFormValues(addressesJson.optJSONObject("home")!!)}
            } else {
                addressesJson.remove("home")
                resetFields()
            }
        }
    }


    override fun getValue(key: String): String? {
        return if (addressType != null && key == "address_stage_title") OnboardingTranslationHelper.getLocalizedText(addressType!!)
        else if (key == "upload_documents_description") {
            // With 0 uploaded the text is the optional description, with 1 it is empty, and with a
            // count equal to requiredDocumentCount it uses the "all" wording. Otherwise it inserts
            // the uploaded count, e.g. 2 of 3 puts 2 into the "at least" sentence. If both counts
            // are null they compare equal, which picks the "all" wording.
            if (uploadedDocumentCount == 0) OnboardingTranslationHelper.getLocalizedText("optional_document_upload_description")
            else if (uploadedDocumentCount == 1) ""
            else if (uploadedDocumentCount== requiredDocumentCount) OnboardingTranslationHelper.getLocalizedText("doc_upload_documents_description",OnboardingTranslationHelper.getLocalizedText("doc_upload_title_all_sub_text"))
            else OnboardingTranslationHelper.getLocalizedText("doc_upload_documents_description",OnboardingTranslationHelper.getLocalizedText("doc_upload_title_atleast_sub_text") + "  " + uploadedDocumentCount + "  " +OnboardingTranslationHelper.getLocalizedText("doc_upload_title_of_sub_text"))
        }
        else if (key == "upload_documents_title")
            OnboardingTranslationHelper.getLocalizedText("upload_address_documents_title",OnboardingTranslationHelper.getLocalizedText(
                when (addressType) {
                    SBSAddressType.RESIDENTIAL.value,SBSAddressType.RESIDENTIAL_DOCUMENT_UPLOAD.value-> SBSAddressType.RESIDENTIAL.value
                    SBSAddressType.HOME.value,SBSAddressType.HOME_DOCUMENT_UPLOAD.value-> SBSAddressType.HOME.value
                    SBSAddressType.OFFICE.value, SBSAddressType.OFFICE_DOCUMENT_UPLOAD.value-> SBSAddressType.OFFICE.value
                    else -> addressType
                } ?: ""
            ))
        else super.getValue(key)
    }
    override fun onScreenChanged(screenName: String) {
        // Each screen is one address type, so switching clears field models and dropdown queries
        // for the next screen's configuration.
        addressType = screenName
        selectedItems = JSONArray()
        clearFieldModels()
        clearDropDownQueries()
    }
    /**
     * JvmName is needed because the public vars already generate JVM setters with these
     * signatures; without the rename the declarations would clash.
     */
    @JvmName("applyRequiredDocumentCount")
    fun setRequiredDocumentCount(integer: Int?) {
        requiredDocumentCount = integer
    }

    @JvmName("applyUploadedDocumentCount")
    fun setUploadedDocumentCount(integer: Int?) {
        uploadedDocumentCount = integer
    }
    fun setDropdownItems(list: List<DocumentPickerItem>?) {
        dropdownItems = list
    }

    /** The largest upload in MB, as the stage config gives it. */
    private var maxFileUploadSize: String? = null

    fun setMaxFileUploadSize(size: String?) {
        maxFileUploadSize = size
        // The upload hint names the limit, e.g. "up to 5 MB".
        setHintParameter(size)
    }

    fun setAddressType(s: String?) {addressType = s}
    fun getAddressType(): String? {return addressType}
}
