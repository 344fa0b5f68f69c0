/*
 * Passes scanned QR text to QRApiController on viewModelScope and exposes the outcome through one
 * LiveData. The controller writes into the untyped holder, and the screen observes the same object
 * through getResultLiveData as a LiveData of Resource. Call getResultLiveData and observe it
 * before or after parseQrString; either order works, because each call writes to the same holder.
 */
package com.lornedor.dbs.app.custom.qrcode.scanner.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.dbs.app.custom.qrcode.generator.QRApiController
import com.lornedor.foundation.data.network.entity.Resource
import kotlinx.coroutines.launch

class QRCodeScanViewModel : ViewModel() {

    /**
     * Untyped holder that is handed to the controller as the write target.
     */
    private val parseResult = MutableLiveData<Any?>()
    /**
     * Same instance as parseResult, only viewed as Resource. The cast is unchecked, so any value
     * the controller posts must be a Resource for observers to read it as one.
     */
    @Suppress("UNCHECKED_CAST")
    private val parseResultData: MutableLiveData<Resource<*>> = parseResult as MutableLiveData<Resource<*>>

    private var qrApiController : QRApiController = QRApiController()

    fun parseQrString(lifecycleOwner: LifecycleOwner,scannedString: String) {
        // Runs in viewModelScope, so the coroutine is cancelled when this ViewModel is cleared.
        viewModelScope.launch {
            qrApiController.parseQrCode(lifecycleOwner,scannedString, parseResult)
        }
    }

    fun getResultLiveData(): MutableLiveData<Resource<*>> {
        return parseResultData
    }
}
