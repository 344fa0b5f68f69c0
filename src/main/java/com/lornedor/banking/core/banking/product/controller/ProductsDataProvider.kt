/*
 * Builds a row detail for the low-code list from the first two mapped fields, each resolved
 * through a DataProvider for the given package type: field 0 becomes the footer and field 1 the
 * subtitle. The caller-supplied onItemTapped callback is held as the interface requires.
 */
package com.lornedor.banking.core.banking.product.controller

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

class ProductsDataProvider(override val onItemTapped: (Any?, Any?) -> Unit): RowDetailDataProvider {

    override fun createRowDetail(index: String?, mapping: SBSMapping, packageType: LowCodeController.PACKAGE): RowDetail? {
        val dataProvider = DataProvider(packageType)
        val rowDetailInformation = RowDetail()

        rowDetailInformation.footer = dataProvider.resolveValue(mapping.fields?.elementAtOrNull(0))
        rowDetailInformation.subtitle = dataProvider.resolveValue(mapping.fields?.elementAtOrNull(1))

        // A missing or blank footer makes the method return null instead of a row, even when the
        // subtitle resolved.
        if(rowDetailInformation.footer.isNullOrBlank()) {
            return null
        }

        return rowDetailInformation
    }
}
