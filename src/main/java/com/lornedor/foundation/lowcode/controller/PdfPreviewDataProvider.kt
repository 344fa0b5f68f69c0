/*
 * Supplies a preview as a mapping and a string, either possibly null.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping

interface PdfPreviewDataProvider {
    fun getPreviewInfo(): Pair<SBSMapping?, String?>
}
