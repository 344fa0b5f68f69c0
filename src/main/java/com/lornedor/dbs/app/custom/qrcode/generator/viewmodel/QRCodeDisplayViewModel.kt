/*
 * Fetches an account, all accounts, the current customer and a QR string through a
 * QRApiController, and builds a share intent for a rendered QR code. Each load method starts a
 * coroutine in viewModelScope, so the work is cancelled when the ViewModel is cleared. The
 * controller receives a private MutableLiveData and fills it with the result. Each public view is
 * a cast of that MutableLiveData, so observers see whatever the controller posts. The share path
 * writes the bitmap to a JPEG in the cache directory and attaches it as a FileProvider content URI
 * with a text caption.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.viewmodel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.dbs.app.custom.qrcode.generator.QRApiController
import com.lornedor.dbs.app.custom.qrcode.generator.api.qr.QRStringRequestData
import com.lornedor.dbs.app.custom.qrcode.generator.qrcodepageradapter.QRCodeListItem
import com.lornedor.dbs.app.custom.utils.getFileProviderAuthority
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.utils.getOrCreateSubDirectory
import com.lornedor.foundation.data.network.entity.Resource
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.launch

class QRCodeDisplayViewModel : ViewModel() {

    private var controller: QRApiController = QRApiController()

    /**
     * Declared as Any? but exposed as Resource<*>. The cast is not checked at runtime.
     */
    private val accountState = MutableLiveData<Any?>()
    @Suppress("UNCHECKED_CAST")
    val accountData: LiveData<Resource<*>> = accountState as LiveData<Resource<*>>

    private val allAccounts = MutableLiveData<Any?>()
    val allAccountsView: MutableLiveData<Any?> = allAccounts

    private val qrString = MutableLiveData<Any?>()
    @Suppress("UNCHECKED_CAST")
    val qrStringView : LiveData<Resource<*>> = qrString as LiveData<Resource<*>>

    private val customer = MutableLiveData<Any?>()
    @Suppress("UNCHECKED_CAST")
    val customerView : LiveData<Resource<*>> = customer as LiveData<Resource<*>>


    /**
     * The lifecycleOwner is passed to the controller together with accountState, which the
     * controller fills.
     */
    fun loadAccount(accountId: String,lifecycleOwner: LifecycleOwner) {
        viewModelScope.launch {
            controller.fetchAccount(accountId, accountState,lifecycleOwner)
        }
    }

    fun loadAllAccounts(){

        viewModelScope.launch {
            viewModelScope.launch {
                controller.getAllAccounts(allAccounts,null)
            }
        }
    }

    fun loadCustomer(lifecycleOwner: LifecycleOwner){
        viewModelScope.launch {
            controller.fetchCurrentCustomer(lifecycleOwner,customer)
        }

    }

    fun loadQrString(lifecycleOwner: LifecycleOwner,requestData :QRStringRequestData){
        viewModelScope.launch {
            controller.fetchQrString(lifecycleOwner,requestData ,qrString)
        }
    }

    /**
     * The caption always has the user name and account number, and gets an Amount line only when
     * the item has an amount. The JPEG is written to disk before the intent is built, because the
     * URI must point to an existing file.
     */
    fun createShareIntent(context: Context, bitmap: Bitmap, qrCodeListItem: QRCodeListItem): Intent {
        val text = if (qrCodeListItem.amount != null) {
            // The amount is turned into a Double and then a string before it goes to the builder,
            // so an amount of 25 reaches setAmountFromString as "25.0".
            val value = qrCodeListItem.amount!!.toDouble()
            val amount = Amount.Builder().setAmountFromString(value.toString())
                .setCurrency(qrCodeListItem.currency)
                .build()
            val formattedAmount = amount.formatWholeCurrency()
            "${qrCodeListItem.userName}\nAccount Number - ${qrCodeListItem.accountNumber}\nAmount - $formattedAmount"
        } else {
            "${qrCodeListItem.userName}\nAccount Number - ${qrCodeListItem.accountNumber}"
        }

        val deletableDir = context.cacheDir.getOrCreateSubDirectory("deletableDir")

        // The file name depends only on the account number, so sharing the same account again
        // overwrites the earlier image.
        val file = File(deletableDir?.path, "qr_code_${qrCodeListItem.accountNumber}.jpeg")
        // use closes the stream even if compress throws. Quality 100 is the highest JPEG quality.
        FileOutputStream(file).use { fileOutputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        }

        // The authority must match the FileProvider declared for the app, and the file must lie in
        // one of its configured paths, or getUriForFile throws.
        val contentUri = FileProvider.getUriForFile(context, getFileProviderAuthority(context), file)
        return Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, contentUri)
            putExtra(Intent.EXTRA_TEXT, text)
            // This lets the receiving app read the content URI without holding storage permission
            // itself.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

}
