package com.lornedor.dbs.app.custom.billpayment.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO

class PayNewBillViewModel : ViewModel() {
    private var _billers: MutableList<Biller>? = null
    val billers: List<Biller>? get() = _billers

    fun populateScreen(
        context: Context,
        screenViewDTO: SBSScreenViewDTO
    ): SBSScreenViewDTO {
        // Billers are reloaded on every call, replacing any earlier list.
        _billers = BillPaymentController.getBillers(context).toMutableList()
        val billElements = arrayListOf<SBSDesignElementDTO>()
        // Without billers the screen is returned unchanged
        val loadedBillers = this.billers ?: return screenViewDTO
        // Adds one menu element per top-level biller, titled with the biller's name; sub-billers
        // become its navigation entries.
        loadedBillers.forEach {
            createBillerMenuElement(it, it.name)
                .let(billElements::add)
        }
        // Replaces the screen's contents entirely, then returns the same mutated instance.
        screenViewDTO.contents = billElements

        return screenViewDTO
    }
}
