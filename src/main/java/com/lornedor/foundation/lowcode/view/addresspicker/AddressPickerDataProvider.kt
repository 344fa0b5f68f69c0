package com.lornedor.foundation.lowcode.view.addresspicker

import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import org.json.JSONObject

class AddressPickerDataProvider(
  private val objDataProvider: ObjectDataProvider? = null,
  private var action: ((JSONObject) -> Unit),
  private var errorAction: ((kotlin.Error) -> Unit)? = null,
) : SBSFormScreenDataProvider(), ActionScreenDataProvider, DropdownDataProvider {

  override fun setFieldValue(identifier: String, value: Any) {}

  private var values: JSONObject? = null

  override fun getAction(): ((JSONObject) -> Unit)? {
    return action
  }

  override fun selectOption(identifier: String, option: AutoCompleteItem) {}

  /**
   * Stored values only fill keys the form did not collect, so field input always wins over values
   * from setFormValues.
   */
  override fun collectFormValues(isValidationRequired: Boolean): JSONObject? {
    val jsonObject = super.collectFormValues(isValidationRequired)
    values?.keys()?.apply {
      while (hasNext()) {
        val key = next()
        // If the form result is null this is false, so nothing is added.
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

  /**
   * Kept so collectFormValues can restore keys that no field reports.
   */
  override fun setFormValues(values: JSONObject) {
    this.values = values
    super.setFormValues(values)
  }

  fun getObjDataProvider(): ObjectDataProvider? {
    return objDataProvider
  }
}
