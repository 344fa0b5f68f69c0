/*
 * Builds optional row details for switch mappings, passing the toggle callback, initial states and
 * toggle check on to the privacy-and-security provider.
 */
package com.lornedor.foundation.confirmableoperations.sensitiveactionpermissions.controller

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.privacysecurity.controller.PrivacyAndSecurityDataProvider

internal class SensitiveActionPermissionsDataProvider(
    toggleAction: (Pair<Boolean, String>) -> Unit,
    toggleInitState: Map<String, Boolean>,
    canToggle: (String) -> Boolean
) : PrivacyAndSecurityDataProvider(
    null,
    toggleAction,
    toggleInitState,
    canToggle
) {
    /**
     * Only "switch" mappings fill the detail, so any other type leaves the footer unset and yields
     * null.
     */
    override fun createRowDetail(identifier: String?, mapping: SBSMapping, packageType: LowCodeController.PACKAGE): RowDetail? {
        val dataProvider = DataProvider(packageType = packageType)
        val rowDetail = RowDetail()
        when (mapping.type) {
            "switch" -> {
                // The first mapping field feeds the footer and the second the color; getOrNull
                // keeps a short or null field list from throwing.
                rowDetail.footer = dataProvider.resolveValue(mapping.fields?.getOrNull(0))
                rowDetail.color = dataProvider.resolveValue(mapping.fields?.getOrNull(1))
            }
        }
        // A blank footer also yields null.
        return if (!rowDetail.footer.isNullOrBlank()) {
            rowDetail
        } else {
            null
        }
    }
}
