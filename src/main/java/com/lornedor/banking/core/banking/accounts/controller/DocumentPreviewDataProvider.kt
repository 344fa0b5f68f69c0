/*
 * Returns a supplied pair, typed as mapping plus string, for a PDF preview.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.foundation.lowcode.controller.PdfPreviewDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping

class DocumentPreviewDataProvider(private val documentPair: Pair<*, *>) : ScreenDataProvider,
        PdfPreviewDataProvider {
    /**
     * Generic types are erased, so this cast never checks the elements; a wrong element type fails
     * only where the caller reads it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPreviewInfo(): Pair<SBSMapping?, String?> = documentPair as Pair<SBSMapping?, String?>
}
