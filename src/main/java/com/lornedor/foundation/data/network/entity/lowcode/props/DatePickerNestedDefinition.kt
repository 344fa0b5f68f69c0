/*
 * Wraps a date picker's props as raw JSON, read from the key props.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.JsonElement

data class DatePickerNestedDefinition(
    var props: JsonElement
)
