/*
 * Builds app-specific views for low-code design elements according to their type string.
 * getViewTypes exposes the supported types, and createView maps a DTO's type to a widget. Each
 * widget gets the DTO and the context, and the screen data provider where it needs one. Some
 * widgets are views themselves and are returned directly, while others produce their view through
 * createView.
 */
package com.lornedor.dbs.app.custom

import android.content.Context
import android.view.View
import com.lornedor.dbs.app.custom.accountcarousel.AccountCarouselWidget
import com.lornedor.dbs.app.custom.banners.MarketingCarouselView
import com.lornedor.dbs.app.custom.billpayment.view.widgets.BillPaymentBillersWidget
import com.lornedor.dbs.app.custom.billpayment.view.widgets.FromToPanelWidget
import com.lornedor.dbs.app.custom.transactionreceipt.custombutton.TransactionReceiptButton
import com.lornedor.dbs.app.custom.transferlist.TransferListWidget
import com.lornedor.dbs.app.custom.views.ExtraDataViewModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.custom.extensibility.CustomViewFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class SBankCustomViewFactory : CustomViewFactory {

    private val viewTypes = arrayOf(
            "extra-data", "bill-payment-beneficiaries", "from-to", "banners",
            "account-carousel", "bill-payment-billers", "transaction-receipt-button",
        "transfer-list"
    )

    override fun getViewTypes(): Array<String> = viewTypes

    override fun createView(
            dto: SBSDesignElementDTO,
            screenDataProvider: ViewModelFactory.ScreenDataProvider,
            context: Context
    ): View? {
        // The match on dto.type is exact and case-sensitive. The billers widget is given the
        // banking package instead of the screen data provider. Any type without a branch returns
        // null instead of a view.
        return when (dto.type) {
            "extra-data" -> ExtraDataViewModel(screenDataProvider, context).createView()
            "banners" -> MarketingCarouselView(dto, context)
            "from-to" -> FromToPanelWidget(dto, context, screenDataProvider).createView()
            "account-carousel" -> AccountCarouselWidget(screenDataProvider, dto, context)
            "bill-payment-billers" -> BillPaymentBillersWidget(
                LowCodeController.PACKAGE.BANKING,
                dto,
                context
            ).createView()

            "transaction-receipt-button" -> TransactionReceiptButton(
                dto,
                context,
                screenDataProvider
            ).createView()

            "transfer-list" -> TransferListWidget(dto, context)
            else -> null
        }
    }
}
