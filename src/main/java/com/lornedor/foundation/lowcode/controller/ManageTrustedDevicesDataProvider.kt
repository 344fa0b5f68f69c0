/*
 * Adapts a trusted-device response for one screen. It builds one row per device, labelled by its
 * name, and shows the info panel only when the device list is null or empty. Tap and button
 * callbacks come straight from the constructor.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.trustedDevice.ResponseTrustedDevices
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

class ManageTrustedDevicesDataProvider(private val trustedDevices: ResponseTrustedDevices,
                                       override val topButtonAction: (String) -> Unit,
                                       override val bottomButtonAction: ((String) -> Unit)? = null,
                                       private val rowItemTapped: ((RowDetail, Int) -> Unit)? = null) : RowDetailDataProvider, StickyButtonActionDataProvider, ObjectDataProvider, InfoPanelDataProvider {

    override val onItemTapped: ((RowDetail, Int) -> Unit)?
        get() = rowItemTapped

    override val objectDataProvider: ObjectDataProvider?
        get() = this

    override fun isPanelVisible(): Boolean = trustedDevices.data.isNullOrEmpty()

    override fun getInfoText(infoText: String, identifier: String?): String? {
        return infoText
    }

    override fun getValue(key: String): String? {
        return ""
    }

    /**
     * The mappings argument is not read, and rows follow the order of the device list.
     */
    override fun createRowDetails(mappings: List<SBSMapping>): ArrayList<RowDetail> {
        val rowDetails = ArrayList<RowDetail>()
        trustedDevices.data?.forEach { device ->
            val rowDetail = RowDetail()
            // A null entry, or a device with no name, still gets a row, with a single space as its
            // footer.
            rowDetail.footer = device?.attributes?.name ?: " "
            rowDetails.add(rowDetail)
        }
        return rowDetails;
    }

}
