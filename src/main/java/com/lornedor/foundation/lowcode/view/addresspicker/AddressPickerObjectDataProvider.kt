/*
 * Resolves every key to itself: getValue("city") returns "city".
 */
package com.lornedor.foundation.lowcode.view.addresspicker

import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

class AddressPickerObjectDataProvider : ObjectDataProvider {
  override fun getValue(key: String): String {
    return key
  }
}
