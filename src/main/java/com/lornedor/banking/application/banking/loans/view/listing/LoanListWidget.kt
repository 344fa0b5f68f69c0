/*
 * Wraps a low-code design element so that it renders as a loan list view, passing its DTO and
 * screen data provider through unchanged.
 */
package com.lornedor.banking.application.banking.loans.view.listing

import android.content.Context
import android.view.View
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class LoanListWidget(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider,
) : SBSDesignElementModel {
    /**
     * Each call builds a new LoanListView in the banking package.
     */
    override fun createView(): View {
        return LoanListView(
            LowCodeController.PACKAGE.BANKING,
            dto,
            data,
            context
        )
    }
}
