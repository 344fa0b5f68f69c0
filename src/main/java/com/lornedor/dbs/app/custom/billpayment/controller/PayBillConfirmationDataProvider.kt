/*
 * Supplies read-only data to the bill payment confirmation screen. It exposes the chosen biller
 * and invoices as screen details, resolves the biller name key, and turns mapValues into labels.
 * One action handler serves the screen action and both sticky buttons. Field edits are ignored,
 * and the provider acts as its own object data provider.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LabelMapScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

class PayBillConfirmationDataProvider(
    private val biller: Biller?,
    override val action: (String) -> Unit,
    private val invoices: ArrayList<InvoiceDetails>?,
    private var mapValues: Map<String, String?> = emptyMap()
) : SBSFormScreenDataProvider(),
    ViewModelFactory.ScreenDataProvider,
    ActionScreenDataProvider,
    RowDetailDataProvider,
    ObjectDataProvider,
    ScreenDetailsProvider,
    LabelMapScreenDataProvider, com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider {
    /** The screens' sticky buttons call the top- and bottom-button actions (not the screen action): the same handler. */
    override val topButtonAction: com.lornedor.foundation.lowcode.controller.ActionCallback get() = action
    override val bottomButtonAction: com.lornedor.foundation.lowcode.controller.ActionCallback get() = action

    /**
     * This is always the provider itself and backs objectDataProvider.
     */
    private var valueProvider: ObjectDataProvider = this

    /**
     * For "biller.name" this uses providerName first, then name, then an empty string. Any other
     * key is returned unchanged, so "amount" gives "amount".
     */
    override fun getValue(key: String): String? {
        return when(key){
            "biller.name" -> biller?.providerName ?: biller?.name ?: ""
            else -> key
        }
    }

    /**
     * A key is added only when its value is non-null. With neither a biller nor invoices, the map
     * is empty.
     */
    override val details: Map<String, Any>
        get() = listOfNotNull(
            biller?.let { "biller" to it },
            invoices?.let { "invoices" to it }
        ).toMap()

    override val objectDataProvider: ObjectDataProvider get() = valueProvider
    override fun setFieldValue(identifier: String, value: Any) {}
    override fun getDataProvider(): ObjectDataProvider = this
    /**
     * Each call builds new LiveData objects and turns a null value into an empty string.
     */
    override fun getLabels(): Map<String, LiveData<String>> = mapValues.mapValues { MutableLiveData(it.value.orEmpty()) }
}
