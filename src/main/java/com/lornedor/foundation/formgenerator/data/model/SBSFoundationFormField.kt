/*
 * Mutable description of one form field. Every property is nullable and defaults to null, so
 * readers must handle absent values.
 */
package com.lornedor.foundation.formgenerator.data.model

/**
 * The values in options and initialValue are typed Any, so consumers must cast them before use.
 */
data class SBSFoundationFormField(
        var type: String? = null,
        var group: String? = null,
        var name: String? = null,
        var attribute_name: String? = null,
        var required: Boolean? = null,
        var order: Int? = null,
        var visible: Boolean? = null,
        var validation_message: String? = null,
        var options: HashMap<String, Any>? = null,
        var choices: List<Choice>? = null,
        var placeholder_text: String? = null,
        /**
         * Indicates initial value in a component state.
         */
        var initialValue: Any? = null,
        var accessibility_id: String? = null,
        var index: Int? = null,
        var isConsent: Boolean? = null
)
