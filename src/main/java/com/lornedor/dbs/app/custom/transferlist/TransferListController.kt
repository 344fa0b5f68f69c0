/*
 * Loads the payment types from the customers API, using the token that BillPaymentController
 * supplies.
 */
package com.lornedor.dbs.app.custom.transferlist

import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.controller.RetrofitInstance
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.network.safeApiCall

import kotlinx.coroutines.Dispatchers

class TransferListController {

    /**
     * Returns null when no token is available; otherwise the request runs on the IO dispatcher
     * inside safeApiCall, which hands back a Result.
     */
    suspend fun getPaymentTypes(): Result<List<PaymentTypesResponse.PaymentTypesData>>? {
        return BillPaymentController.getToken()?.let { token ->
            safeApiCall(Dispatchers.IO) {
                // Only the response's data list is kept.
                RetrofitInstance.getCustomersApi().fetchPaymentTypes(token).data
            }
        }
    }
}
