/*
 * Adapts constructor-supplied callbacks and switch states to RowDetailDataProvider. It builds each
 * row's RowDetail from a low-code mapping by reading the mapping's fields by position through a
 * DataProvider for the given package type. The overridden getters return the stored lambdas and
 * map unchanged.
 */
package com.lornedor.foundation.privacysecurity.controller

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

open class PrivacyAndSecurityDataProvider(
    private val onRowTap: ((RowDetail, Int) -> Unit)?,
    private val onToggleChange: ((Pair<Boolean, String>) -> Unit)?,
    private val toggleStates: Map<String, Boolean>,
    private val isSwitchEnabled: (String) -> Boolean
) : RowDetailDataProvider {
    override val onItemTapped: ((RowDetail, Int) -> Unit)?
        get() = onRowTap

    /** Switch states by switch key (e.g. "notification_switch"). */
    override val toggleInitState: Map<String, Boolean>
        get() = toggleStates

    /** A switch changed: (new state, switch key). */
    override val toggleAction: ((Pair<Boolean, String>) -> Unit)?
        get() = onToggleChange

    /** Whether the switch with the given key may be changed. */
    override val canToggle: (String) -> Boolean
        get() = isSwitchEnabled

    /**
     * Switch rows take fields 0, 1 and 2 as footer, unit and color. Other rows take field 0 as
     * footer. If field 1 is an ACTION value it becomes the subtitle; otherwise it becomes the unit
     * and field 2 becomes the subtitle. getOrNull passes absent positions to resolveValue as null.
     */
    override fun createRowDetail(identifier: String?, mapping: SBSMapping, packageType: LowCodeController.PACKAGE): RowDetail? {
        val dataProvider = DataProvider(packageType)
        val detail = RowDetail()
        if (mapping.type == "switch") {
            detail.footer = dataProvider.resolveValue(mapping.fields?.getOrNull(0))
            detail.unit = dataProvider.resolveValue(mapping.fields?.getOrNull(1))
            detail.color= dataProvider.resolveValue(mapping.fields?.getOrNull(2))
        } else {
            detail.footer = dataProvider.resolveValue(mapping.fields?.getOrNull(0))
            val stringValue = dataProvider.resolveValue(mapping.fields?.getOrNull(1))
            if (mapping.fields?.getOrNull(1)?.type == ValueType.ACTION) {
                detail.subtitle = stringValue
            } else {
                detail.unit = stringValue
                detail.subtitle = dataProvider.resolveValue(mapping.fields?.getOrNull(2))
            }
        }
        // A row whose resolved footer is null, empty or blank yields null instead of a RowDetail.
        return if (detail.footer.isNullOrBlank()) null else detail
    }
}
