/*
 * Holds the carousel's account data in LiveData. loadAllAccounts launches a coroutine in
 * viewModelScope, tied to the ViewModel's lifetime, that lets QRApiController fill accounts.
 */
package com.lornedor.dbs.app.custom.accountcarousel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.dbs.app.custom.qrcode.generator.QRApiController

import kotlinx.coroutines.launch

class AccountCardViewModel : ViewModel() {

    private var controller: QRApiController = QRApiController()
    val accounts = MutableLiveData<Any?>()
    fun loadAllAccounts() {
        viewModelScope.launch {
            controller.getAllAccounts(accounts, null)
        }
    }
}
