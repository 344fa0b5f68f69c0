/*
 * Builds the rows of the add-payee confirmation screen from the banking mappings of its object
 * provider, and supplies the screen's subtitle key. Rows are produced only when the object
 * provider is an ApiMappingsDataProvider; otherwise the list is empty. Each SBSMapping passes
 * through createRowDetail, which resolves its fields against that same object provider.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.banking.core.banking.attributesprovider.controller.ApiMappingsDataProvider
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping

class AddPayeeConfirmationScreenDataProvider(override var objectDataProvider: ObjectDataProvider?,
                                             private val defaultTextKey : String?) : ScreenDataProvider, RowDetailDataProvider, LabelScreenDataProvider {

    /**
     * Recomputed on every read, so each access resolves the mappings again and returns a new list.
     */
    override val rowDetailList: ArrayList<RowDetail>
        get() {
            val rowDetailList = mutableListOf<RowDetail>()
            val apiMappingsDataProvider = objectDataProvider as? ApiMappingsDataProvider
            // Rows that createRowDetail rejects are skipped, so three mappings with one blank
            // value give two rows.
            apiMappingsDataProvider?.getMappings()?.filterIsInstance<SBSMapping>()?.map { mapping ->
                createRowDetail(null, mapping, LowCodeController.PACKAGE.BANKING)?.let { rowDetailList.add(it) }
            }
            return ArrayList(rowDetailList)
        }

    // Label over value; the third field is a country's flag, empty for other attributes, so a row needs only its value.
    override fun createRowDetail(identifier: String?, mapping: SBSMapping, packageType: LowCodeController.PACKAGE): RowDetail? {
        // A new DataProvider is built for each row, bound to the current object provider;
        // getOrNull passes null for any field index the mapping lacks.
        val provider = DataProvider(packageType, objectDataProvider)
        return RowDetail().apply {
            footer = provider.resolveValue(mapping.fields?.getOrNull(0))
            // The row survives only if this second field resolves to non-blank text.
            unit = provider.resolveValue(mapping.fields?.getOrNull(1))
            title = provider.resolveValue(mapping.fields?.getOrNull(2))
        }.takeIf { !it.unit.isNullOrBlank() }
    }

    fun getMappingsDataProvider(): ObjectDataProvider? {
        return objectDataProvider as? ApiMappingsDataProvider
    }

    override val labelSubtitle: String?
        get() = defaultTextKey
}
