package com.lornedor.banking.core.banking.contacts

import android.os.Bundle
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.InfoPanelDataProvider
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

/**
 * Data provider for row detail object.
 *
 * @param contactInfoKey - key string for contact type
 * @param contactValue - contact value translation key
 * @param defaultTextKey - default title translation key
 * @param action - callback provided as the screen action
 */
class ConfirmContactOptionDataProvider(
    private val contactInfoKey: String,
    private val contactValue: String,
    defaultTextKey: String?,
    override val action: (String) -> Unit
) : RowDetailDataProvider, LabelScreenDataProvider, ActionScreenDataProvider, InfoPanelDataProvider {

    /**
     * Passed through as a key, unlike the row and info texts, which are localized here.
     */
    override val labelSubtitle = defaultTextKey

    /**
     * Starts null and is never assigned by this class.
     */
    override var objectDataProvider: ObjectDataProvider? = null

    /**
     * Always returns exactly one row: the localized contact value as footer and the localized
     * contact type key as unit.
     */
    override val rowDetailList: ArrayList<RowDetail>
        get() {
            val rowDetailList: ArrayList<RowDetail> = arrayListOf()
            rowDetailList.add(RowDetail().apply {
                footer = BankingLowcodeHelper.localizeText(contactValue)
                unit = BankingLowcodeHelper.localizeText(contactInfoKey)
            })
            return rowDetailList
        }

    /**
     * identifier is ignored; only infoText is localized.
     */
    override fun getInfoText(infoText: String, identifier: String?): String? =
        BankingLowcodeHelper.localizeText(infoText)
}
