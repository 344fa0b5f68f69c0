/*
 * Plain holder that passes the constructor's object source, callbacks and error to the
 * details-list contract and serves a fixed text key as the label subtitle.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class BankingDetailsListDataProvider(
    override val objectDataProvider: ObjectDataProvider?,
    override val iconClicked: ((Any?) -> Any?)?,
    override val bottomLabelClicked: (() -> Any?)?,
    private val defaultTextKey: String,
    override val detailListException: Exception?,
    override val itemClicked: ((Any?) -> Any?)?
) : ScreenDataProvider, BankingDetailsDataProvider, LabelScreenDataProvider {
    /**
     * Returns defaultTextKey unchanged on every read; no lookup happens here.
     */
    override val labelSubtitle: String
        get() = defaultTextKey
}
