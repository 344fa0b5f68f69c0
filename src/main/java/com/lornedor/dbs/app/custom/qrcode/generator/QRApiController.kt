/*
 * Wraps the QR-related network calls and account lookups for callers. Callers pass in their own
 * LiveData. Most methods start a repository fetch with NO_CACHE, so each call goes to the network
 * and the result arrives asynchronously in that LiveData. getAllAccounts is the one suspend
 * method; it refreshes the auth token before loading accounts. Request parameters are positional
 * lists indexed by each API's Param ordinal.
 */
package com.lornedor.dbs.app.custom.qrcode.generator

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.dbs.app.custom.accountcarousel.AccountStateType
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.qrcode.generator.api.customer.CurrentCustomerApi
import com.lornedor.dbs.app.custom.qrcode.generator.api.qr.QRStringAPI
import com.lornedor.dbs.app.custom.qrcode.generator.api.qr.QRStringRequestData
import com.lornedor.dbs.app.custom.qrcode.scanner.api.QRCodeParserAPI
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.NetworkRepository
import org.koin.java.KoinJavaComponent

class QRApiController {

    private val repository = NetworkRepository()
    /**
     * Resolved eagerly from Koin when the controller is built. The cast throws if the binding is
     * not an AccountController.
     */
    private val accountController = KoinJavaComponent.inject<Any?>(AccountController::class.java).value as AccountController


    /**
     * Must run in a coroutine. The token refresh completes before accounts are fetched, and the
     * result is posted, so the LiveData may be updated from a background thread.
     */
    suspend fun getAllAccounts(
        liveDataAccountsResponse: MutableLiveData<in Result<List<Account>>?>,
        accountState: AccountStateType? = AccountStateType.ACTIVE
    ) {
        SBSFoundation.getAuth().refreshToken()
        val response = BillPaymentController.getAllAccounts(accountState)
        liveDataAccountsResponse.postValue(response)
    }

    /**
     * Delegates directly; the result is delivered to liveDataAccount.
     */
    fun fetchAccount(accountId :String, liveDataAccount: MutableLiveData<Any?>, lifecycleOwner: LifecycleOwner) {
        accountController.fetchAccountDetails(accountId, liveDataAccount, lifecycleOwner)
    }

    fun fetchCurrentCustomer(lifecycleOwner: LifecycleOwner,mutableLiveData: MutableLiveData<Any?>){
        // A new SingleLiveEvent is passed on every call, so the caller gets no handle to it.
        repository.fetch(
            lifecycleOwner,
            CurrentCustomerApi(),
            mutableLiveData,
            SingleLiveEvent<Any>(),
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

    fun fetchQrString(lifecycleOwner: LifecycleOwner,requestData: QRStringRequestData,
                      mutableDataTokenResponse: MutableLiveData<Any?>
    ){
        val parameters = arrayListOf<Any>()
        // On an empty list, add(index, …) only accepts index 0, so REQ_PAYLOAD's ordinal must be
        // 0.
        parameters.add(QRStringAPI.Param.REQ_PAYLOAD.ordinal, requestData)

        repository.fetch(
            lifecycleOwner,
            QRStringAPI(parameters.toList()),
            mutableDataTokenResponse,
            SingleLiveEvent<Any>(),
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

    fun parseQrCode(lifecycleOwner: LifecycleOwner, qrString : String, mutableLiveData: MutableLiveData<Any?>){
        val parameters = arrayListOf<Any>()
        // QR_STRING's ordinal must be 0 for this insert into an empty list.
        parameters.add(QRCodeParserAPI.Param.QR_STRING.ordinal, qrString)

        repository.fetch(
            lifecycleOwner,
            QRCodeParserAPI(parameters.toList()),
            mutableLiveData,
            SingleLiveEvent<Any>(),
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }
}
