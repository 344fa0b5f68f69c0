/*
 * Connects an address picker form to callbacks supplied by its owner: a field update reports the
 * field's identifier, and the action callback is the remote-value lambda itself. Values given to
 * setFormValues are kept, so collectFormValues can add keys that the form's own collection lacks.
 */
package com.lornedor.foundation.lowcode.view.addresspicker

import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import org.json.JSONObject

class AddressPickerDataProvider(
  private val objDataProvider: ObjectDataProvider? = null,
  private val onRemoteValue: (String) -> Unit,
  private val onUpdateField: ((String) -> Unit)? = null,
) : SBSFormScreenDataProvider(), ActionScreenDataProvider, DropdownDataProvider {

  /**
   * A field's update is reported by the field's identifier.
   */
  override fun setFieldValue(identifier: String, value: Any) {
    onUpdateField?.invoke(identifier)
  }

  /**
   * Stays null until setFormValues runs; while it is null, collectFormValues takes the
   * sub-division branch instead of merging.
   */
  private var values: JSONObject? = null

  /**
   * Button actions arrive as their action names.
   */
  override val action: ActionCallback
    get() = onRemoteValue

  override fun selectOption(identifier: String, option: AutoCompleteItem) {}

  override fun collectFormValues(isValidationRequired: Boolean): JSONObject? {
    val jsonObject = super.collectFormValues(isValidationRequired)
    values?.keys()?.apply {
      while (hasNext()) {
        val key = next()
        // Keys that the form already collected win over stored ones. If super returned null, the
        // comparison is false and nothing is added.
        if (jsonObject?.has(key) == false) {
          jsonObject.put(key, values?.optString(key))
        }
      }
    } ?: run {
      // Without stored values, write the sub-division entry explicitly
      jsonObject?.put("country_sub_division", jsonObject.optString("country_sub_division"))
    }
    return jsonObject
  }

  override fun setFormValues(values: JSONObject) {
    // The values are kept before the form is filled, so a later collectFormValues can fall back to
    // them.
    this.values = values
    super.setFormValues(values)
  }

  fun getObjDataProvider(): ObjectDataProvider? {
    return objDataProvider
  }
}
