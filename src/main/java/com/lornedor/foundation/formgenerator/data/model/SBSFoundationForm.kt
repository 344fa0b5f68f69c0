/*
 * Mutable form model: every property defaults to null, so any value left out stays null instead of
 * failing construction.
 */
package com.lornedor.foundation.formgenerator.data.model

data class SBSFoundationForm(
        var name: String? = null,
        var title: String? = null,
        var model: String? = null,
        var sort: Boolean? = null,
        var fields: List<SBSFoundationFormField>? = null,
        var buttons: List<LowCodeButton>? = null,
        var activity: String? = null
)
