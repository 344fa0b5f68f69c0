/*
 * A low-code design element that turns its DTO into a term-deposit list view under the banking
 * package, passing the screen data provider through unchanged.
 */
package com.lornedor.banking.application.banking.products.view.termdeposit

import android.content.Context
import android.view.View
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class TermDepositListWidget(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    /**
     * Builds a new TermDepositListView on every call rather than reusing one.
     */
    override fun createView(): View {

        return TermDepositListView(LowCodeController.PACKAGE.BANKING, dto, data, context)
    }

}
