/*
 * Feeds a low-code payment confirmation screen from values given at construction. Object lookups
 * go to the supplied ObjectDataProvider, and fixed label texts come from mapValues. Screen details
 * are rebuilt from the payment identifiers, and status reason codes become error panels. Each
 * getter derives its result from the constructor arguments when it is called, so the calls need no
 * particular order.
 */
package com.lornedor.banking.core.banking.transfer.controller

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import com.lornedor.banking.application.banking.lowcode.custom.extensibility.EntitiesScreenDetailsProvider
import com.lornedor.banking.application.banking.lowcode.custom.extensibility.PaymentDetailsEntities
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.InfoPanelListDataProvider
import com.lornedor.foundation.lowcode.controller.LabelMapScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.informationpanel.InfoPanelListItem
import java.util.ArrayList
import java.util.Locale

class PaymentsConfirmationDataProvider(
        private var mapObjectDataProvider: ObjectDataProvider,
        private var mapValues: Map<*, *>,
        private var paymentId: String?,
        private var refrenceID: String?,
        private var frequency: String?,
        private var paymentTypeId: String?,
        private var executionDate: String?,
        private val listOfStatusReason: MutableList<String>?
) :
        ViewModelFactory.ScreenDataProvider, LabelMapScreenDataProvider, ScreenDetailsProvider,
        InfoPanelListDataProvider {

    /**
     * This is a getter, not a stored value: each read builds a new EntitiesScreenDetailsProvider
     * from the five payment fields and returns only its details map.
     */
    override val details: Map<String, Any>
        get() = EntitiesScreenDetailsProvider(paymentDetailsEntities = PaymentDetailsEntities(
            paymentId = paymentId,
            paymentsReferenceID = refrenceID,
            frequency = frequency,
            paymentTypeID = paymentTypeId,
            executionDate = executionDate)
    ).details

    override fun getDataProvider() = mapObjectDataProvider

    /**
     * A null listOfStatusReason yields an empty list. Otherwise there is one ERROR panel per code,
     * in the order of the list, and duplicate codes give duplicate panels.
     */
    override fun getPanels(): ArrayList<InfoPanelListItem> {
        // One error panel per status reason; falls back to the raw lowercase code when no text is found
        return listOfStatusReason?.map { status ->
            InfoPanelListItem().apply {
                text =
                        LowCodeController.PACKAGE.BANKING.let {
                            // Codes are lowercased with Locale.ROOT so the lookup does not vary
                            // with the device locale. For status "AM04" the error map is asked for
                            // "am04", and the second element of the matching pair becomes the
                            // panel text.
                            LocalizationUtils.getErrorMap(it, status.lowercase(
                                    Locale.ROOT))[status.lowercase(Locale.ROOT)]?.let {
                                it.second
                            } ?: status.lowercase(Locale.ROOT)
                        }
                panelType = SBSInformationPanel.PanelType.ERROR

            }
        } as? ArrayList<InfoPanelListItem> ?: ArrayList<InfoPanelListItem>()
    }

    /**
     * Each fixed text becomes a LiveData holding it.
     */
    override fun getLabels(): Map<String, LiveData<String>> {
        // Keys and values are turned into strings with toString, and a null value becomes an empty
        // string. If two keys print the same, associate keeps the later entry.
        return mapValues.entries.associate { (key, value) ->
            key.toString() to (MutableLiveData(value?.toString().orEmpty()) as LiveData<String>)
        }
    }

}
