/*
 * Wraps an optional row object provider so a row-detail screen can read it, show a fixed subtitle
 * key and get a details map. The details map is rebuilt on every read. It passes a beneficiary
 * only when the wrapped provider is an EntitiesDataProvider, and passes null otherwise.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.banking.application.banking.designElements.EntitiesDataProvider
import com.lornedor.banking.application.banking.lowcode.custom.extensibility.EntitiesScreenDetailsProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class PayeeRowDetailListDataProvider(
    private val dataProvider: ObjectDataProvider?,
    private val defaultTextKey: String = ""
) :
    ViewModelFactory.ScreenDataProvider,
    RowDetailDataProvider,
    LabelScreenDataProvider,
    ScreenDetailsProvider {

    override val objectDataProvider: ObjectDataProvider?
        get() = dataProvider

    /**
     * Returns the same provider as objectDataProvider, so both give one value.
     */
    fun getRowDataProvider(): ObjectDataProvider? {
        return objectDataProvider
    }

    override val labelSubtitle: String
        get() = defaultTextKey

    override val details: Map<String, Any>
        get() = EntitiesScreenDetailsProvider(beneficiary = (objectDataProvider as? EntitiesDataProvider)?.beneficiary).details
}
