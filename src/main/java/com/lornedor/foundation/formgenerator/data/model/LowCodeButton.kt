package com.lornedor.foundation.formgenerator.data.model

/**
 * A button of a generated form: its label and the action it triggers. Every property defaults to
 * null, like the form's own.
 */
data class LowCodeButton(
        var title: String? = null,
        var action: String? = null,
        var type: String? = null
)
