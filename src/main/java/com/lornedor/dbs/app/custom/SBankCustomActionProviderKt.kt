/*
 * Opens the bill payment screen for one named biller: it loads the billers, looks up the one
 * matching the name and passes it as the "biller" extra.
 */
@file:JvmName("SBankCustomActionProviderKt")

package com.lornedor.dbs.app.custom

import android.content.Context
import android.content.Intent
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.view.PayBillActivity
import com.lornedor.dbs.app.custom.billpayment.viewmodel.findBillerByName

fun startBillPaymentForBiller(context: Context, billerName: String) {
    val billers = BillPaymentController.getBillers(context)
    val biller = findBillerByName(billerName, billers)
    context.startActivity(Intent(context, PayBillActivity::class.java).putExtra("biller", biller))
}
