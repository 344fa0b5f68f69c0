package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.lowcode.controller.CheckBoxStickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.controller.DocumentPickerDataProvider
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import com.lornedor.onboarding.ui.common.IMultiScreenDataProvider
import com.lornedor.onboarding.ui.idinfo.IdInformationScreens
import org.json.JSONArray
import org.json.JSONObject
import unnamed.SBSDocument

/**
 * Form data for several ID types, keyed by the current screen name, is gathered into idsJson.
 */
class IdInfoDataProvider(
  _context: Context,
  _stageName: String,
  override var action: (Any?) -> Unit,
  private val defaultTextKey: String? = null,
  override var topButtonAction: (Any?) -> Unit = action,
  override var bottomButtonAction: ((Any?) -> Unit)? = action,
  private var checkBoxTextAction: ((Any?) -> Unit)? = null,
  documentPickerItemClickObserver: (String?, SBSDocument?, Int?) -> Unit,
  uploadedDocumentCount: (Int) -> Unit,
  private val topButtonEnableObserver: MutableLiveData<Boolean>?,
) : OnboardingDocumentPickerDataProvider(
  _context,
  _stageName,
  action,
  documentPickerItemClickObserver,
  uploadedDocumentCount
), IMultiScreenDataProvider, DocumentPickerDataProvider, CheckBoxStickyButtonActionDataProvider {

  /**
   * Holds one array per custom field of {value, category, type} entries, plus an "ids" array of
   * per-type form objects.
   */
  val idsJson = JSONObject()

  override fun getCheckBoxTextAction(): ((Any?) -> Unit)? {
    return checkBoxTextAction
  }

  override fun getTopButtonEnableObserver(): MutableLiveData<Boolean>? {
    return topButtonEnableObserver
  }

  var documents: List<DocumentPickerItem>? = null

  override fun getDocuments(): List<DocumentPickerItem> = documents ?: emptyList()

  val uploadEnabled: MutableLiveData<Boolean>?
    get() = topButtonEnableObserver

  fun setRequiredDocumentCount(count: Int?) {
    requiredDocumentCount = count
  }

  var requiredDocumentCount: Int? = null
  var idType: String? = null

  companion object {
    const val IDS = "ids"
    const val VALUE = "value"
    const val CATEGORY = "category"
    const val TYPE = "type"
    const val ID_TYPE = "id_type"
  }

  private fun addFormFieldsToIds(formFields: JSONObject) {
    // The document upload screen adds no form fields to idsJson.
    if (IdInformationScreens.findByType(idType) != IdInformationScreens.DOCUMENT_UPLOAD_SCREEN) {

      getCustomFields()?.forEach { field ->
        if (formFields.has(field.identifier)) {
          val fieldArray = idsJson.optJSONArray(field.identifier) ?: JSONArray()
          // Drops the earlier entry for this type and category, so a resubmit replaces it rather
          // than appending.
          removeMatchingEntries(field.identifier, field.category)
          //adding new entry if a value is present
          if (formFields.optString(field.identifier).isNotEmpty()) {
            val fieldObject = JSONObject()
            fieldObject.put(VALUE, formFields.optString(field.identifier))
            fieldObject.put("category", field.category)
            fieldObject.put("type", idType)
            fieldArray.put(fieldObject)
          }
          //removing entry from formFields
          formFields.remove(field.identifier)
          idsJson.put(field.identifier, fieldArray)
        }
      }

      // Remove matching id entry
      removeMatchingEntries(IDS, null)
      //adding entry from formFields
      if (idsJson.optJSONArray(IDS)?.put(formFields) == null) {
        idsJson.put(IDS, JSONArray().put(formFields))
      }
    }
  }

  private fun removeMatchingEntries(keyToCheck: String, value: String?) {
    idsJson.optJSONArray(keyToCheck)?.let { idsArray ->
      for (i in 0 until idsArray.length()) {
        val currentObject = idsArray.optJSONObject(i)
        // Entries in "ids" match on id_type. Entries in field arrays must match both type and
        // category.
        if (if (keyToCheck == IDS) currentObject?.optString(ID_TYPE) == idType else {
            currentObject?.optString(TYPE) == idType && currentObject.optString(CATEGORY) == value
          }) {
          idsArray.remove(i)
        }
      }
    }
  }

  /**
   * Copies stored custom field values for the current type into prefillJson. If several entries
   * match, the last one wins.
   */
  fun fillPrefillJson(prefillJson: JSONObject?) =
    getCustomFields()?.forEach { field ->
      if (idsJson.has(field.identifier)) {
        idsJson.optJSONArray(field.identifier)?.let { fieldArray ->
          for (i in 0 until fieldArray.length()) {
            if (fieldArray.optJSONObject(i)?.optString(TYPE) == idType) {
              prefillJson?.put(field.identifier, fieldArray.optJSONObject(i)?.optString(VALUE))
            }
          }
        }
      }
    }

  override fun collectFormValues(isValidationRequired: Boolean): JSONObject? {
    // Returns the result of addDocumentsToConfig on idsJson, not the form object. If super yields
    // null, the result is null.
    return super.collectFormValues(isValidationRequired)?.apply {
      put(ID_TYPE, idType)
      addFormFieldsToIds(this)
    }?.let { addDocumentsInConfig(config = idsJson) }
  }

  override fun setFormValues(values: JSONObject) {
    var prefillJson: JSONObject? = null
    var isIdResponses = false
    // A stored "ids" entry for the current type is preferred. Only when none exists is
    // values[idType] used.
    idsJson.optJSONArray(IDS)?.let { fieldArray ->
      for (i in 0 until fieldArray.length()) {
        if (fieldArray.optJSONObject(i).optString(ID_TYPE) == idType) {
          prefillJson = fieldArray.optJSONObject(i)
          isIdResponses = true
        }
      }
      fillPrefillJson(prefillJson)
    }
    if (!isIdResponses) prefillJson = values.optJSONObject(idType)
    prefillJson?.let {
      prefillDateFields(it, getCustomFields())
      super.setFormValues(it)
    }
    // Documents are loaded from values whichever prefill source was used.
    loadDocumentsFromValues(values)
  }

  override val labelSubtitle: String?
      get() = defaultTextKey
  override fun onScreenChanged(screenName: String) {
    // The screen name doubles as the ID type used to key every entry.
    this.idType = screenName
  }

  override fun getValue(key: String): String? {
    if (idType != null && key == "id_info_stage_title") {
      return OnboardingTranslationHelper.getLocalizedText(idType!!)
    }
    if (key == "upload_documents_description") {
      val uploadedDocuments = documents?.size ?: 0
      // Required 0 gives the optional text. Required 1 with 1 uploaded gives "". Required 3 with 1
      // uploaded gives the "at least … of" text. Required 3 with 3 uploaded gives the "all" text.
      if (requiredDocumentCount == null || requiredDocumentCount != 0) {
        if (requiredDocumentCount == null || !(requiredDocumentCount == uploadedDocuments && uploadedDocuments == 1)) {
          return if (requiredDocumentCount == null || requiredDocumentCount != uploadedDocuments) {
            OnboardingTranslationHelper.getLocalizedText("doc_upload_documents_description", OnboardingTranslationHelper.getLocalizedText("doc_upload_title_atleast_sub_text") + " " + OnboardingTranslationHelper.getLocalizedText("$requiredDocumentCount") + " " + OnboardingTranslationHelper.getLocalizedText("doc_upload_title_of_sub_text"))
          } else {
            OnboardingTranslationHelper.getLocalizedText("doc_upload_documents_description", OnboardingTranslationHelper.getLocalizedText("doc_upload_title_all_sub_text"))
          }
        } else {
          return ""
        }
      }
      return OnboardingTranslationHelper.getLocalizedText("optional_document_upload_description")
    }
    return super.getValue(key)
  }
}
