package com.lornedor.foundation.lowcode.view.form

import unnamed.SBSDocument

/**
 * An optional hook. Every argument may be null, so implementations must check each one.
 */
interface SBSDocumentPickerFormFieldModel {

    /**
     * Handles a document picked for this field.
     * The default implementation does nothing.
     */
    fun handleDocument(
        key: String?,
        document: SBSDocument?,
        requestCode: Int?
    ) { }
}
