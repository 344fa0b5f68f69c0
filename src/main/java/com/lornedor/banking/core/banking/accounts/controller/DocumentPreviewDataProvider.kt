package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.foundation.lowcode.controller.PdfPreviewDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class DocumentPreviewDataProvider(private val documentPair: Pair<*, *>) : ScreenDataProvider,
        PdfPreviewDataProvider {
    /**
     * Returns the constructor pair unchanged, so it is never null despite the nullable type.
     */
    override val previewInfo: Pair<*, *>?
        get() = documentPair
}
