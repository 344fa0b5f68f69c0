/*
 * Backs a QR code payment screen: it loads accounts through QRApiController into an observable
 * holder, keeps a caller-supplied account list for lookups and for the account picker intent,
 * builds payment input models, and sends a payment pre-confirmation request. The request's
 * responses reach an observer bound to the caller's lifecycle, and publishResource reduces them
 * into resultLiveData. The account list starts empty and only changes through setAccounts, so
 * findAccountByNo and createAccountSelectionIntent see only what the caller last passed there, not
 * what loadAllAccounts fetched.
 */
package com.lornedor.dbs.app.custom.qrcode.payment.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.application.banking.transfer.inputmodel.CommonPaymentData
import com.lornedor.banking.application.banking.transfer.inputmodel.PaymentInputModel
import com.lornedor.banking.application.banking.transfer.view.accountselection.AccountSelectionActivity
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentData
import com.lornedor.dbs.app.custom.qrcode.generator.QRApiController
import com.lornedor.dbs.app.custom.qrcode.payment.api.CreatePaymentAttributes
import com.lornedor.dbs.app.custom.qrcode.payment.api.CreatePaymentRequestBody
import com.lornedor.dbs.app.custom.qrcode.payment.api.CreatePaymentRequestData
import com.lornedor.dbs.app.custom.qrcode.payment.api.QrPaymentPreConfirmationAPI
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import kotlinx.coroutines.launch
import java.util.Locale

class QrCodePaymentViewModel : ViewModel() {
    private val apiController = QRApiController()

    /**
     * Filled by apiController.getAllAccounts from loadAllAccounts and exposed through
     * getAccountsLiveData.
     */
    private val accountsData = MutableLiveData<Any?>()
    /**
     * Renaming the JVM getter keeps it from clashing with the getAccountsLiveData() function,
     * which would otherwise compile to the same signature.
     */
    @get:JvmName("accountsLiveDataValue")
    private val accountsLiveData: MutableLiveData<Any?>
        get() = accountsData

    /**
     * Can become null through setAccounts(null); lookups then return null and the picker gets an
     * empty list.
     */
    private var accountList: ArrayList<Account>? = ArrayList()

    private val resultLiveData = MutableLiveData<Resource<Any>?>()
    fun getResultLiveData(): MutableLiveData<Resource<Any>?> {
        return resultLiveData
    }

    private fun fetchPaymentDetails(
        paymentBody: CreatePaymentAttributes,
        lifecycleOwner: LifecycleOwner,
        paymentsDetailsResponseLiveData: MutableLiveData<Resource<Any>>
    ) {
        val networkRepository = NetworkRepository()
        val liveData = MutableLiveData<Resource<Any>>()
        liveData.observe(lifecycleOwner, Observer { resource: Resource<Any> ->
            this.publishResource(
                resource
            )
        })

        // The request body is placed at the index given by its parameter position
        val list = ArrayList<Any>();
        // add(index, element) on this empty list succeeds only when the ordinal is 0.
        list.add(
            QrPaymentPreConfirmationAPI.Param.PAYMENT_DETAILS_REQUEST.ordinal,
            CreatePaymentRequestBody(CreatePaymentRequestData(null, "payments", paymentBody))
        )
        // NO_CACHE makes every call go to the network; responses land in the LiveData that
        // requestPaymentDetails observes.
        networkRepository.fetch(
            lifecycleOwner,
            QrPaymentPreConfirmationAPI(list),
            paymentsDetailsResponseLiveData,
            null,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

    /**
     * Network success passes through unchanged, while ERROR and OFFLINE_ERROR both become a new
     * ERROR resource carrying the original error, so observers handle one failure status. Any
     * other status, such as loading, posts null. postValue may be called from any thread.
     */
    public fun publishResource(it: Resource<Any>) {
        when (it.status) {
            Resource.STATUS.LOADED_FROM_NETWORK -> resultLiveData.postValue(it)
            Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> resultLiveData.postValue(
                Resource<Any>().apply {
                    status = Resource.STATUS.ERROR
                    error = it.error
                })

            else -> resultLiveData.postValue(null)
        }
    }

    // All known accounts except the one already selected
    private fun getOtherAccounts(selectedAccount: Account): ArrayList<Account> {
        // Removes every account sharing the selected accountNo, so duplicates go too; for example,
        // accounts A1, A2, A3 with A2 selected give [A1, A3].
        return accountList?.filterTo(ArrayList()) { a -> a.accountNo != selectedAccount.accountNo } ?: ArrayList()
    }

    fun buildPaymentInputModel(
        commonData: CommonPaymentData,
        accountTo: Account?,
        beneficiary: Beneficiary?,
        paymentTypeDataCategory: String?,
        frequency: String?,
        executionDate: String?,
        customPaymentTypeIdWithoutBeneficiary: String?,
        isInternalTransfer: Boolean
    ): PaymentInputModel {
        // The first matching branch wins. An internal transfer with a null accountTo falls through
        // to the beneficiary checks. A P2P beneficiary stays P2P even with a custom type id. A
        // non-P2P beneficiary that has a custom type id becomes TransferWithoutBeneficiary.
        return when {
            isInternalTransfer && accountTo != null -> {
                PaymentInputModel.InternalTransfer(
                    accountTo = accountTo,
                    executionDate = executionDate ?: "",
                    frequency = frequency ?: "",
                    common = commonData
                )
            }

            beneficiary != null && paymentTypeDataCategory == "P2P" -> {
                PaymentInputModel.P2PTransfer(
                    paymentTypeDataCategory = paymentTypeDataCategory,
                    beneficiary = beneficiary,
                    common = commonData
                )
            }

            beneficiary != null && customPaymentTypeIdWithoutBeneficiary == null -> {
                PaymentInputModel.TransferWithBeneficiary(
                    beneficiary = beneficiary,
                    frequency = frequency ?: "",
                    executionDate = executionDate ?: "",
                    common = commonData
                )
            }

            else -> {
                PaymentInputModel.TransferWithoutBeneficiary(
                    paymentTypeIdWithoutBeneficiary = customPaymentTypeIdWithoutBeneficiary ?: "",
                    frequency = frequency ?: "",
                    executionDate = executionDate ?: "",
                    common = commonData
                )
            }
        }
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * in lookups.
     */
    fun setAccounts(accountList: ArrayList<Account>?) {
        this.accountList = accountList
    }

    fun createCommonPaymentData(
        listOfAttributes: ArrayList<Any>,
        paymentId: String,
        stageId: String,
        accountFrom: Account,
        currency: String,
        paymentData: PaymentData,
        paymentSource: String,
        paymentTypeId: String
    ): CommonPaymentData {
        return CommonPaymentData(
            paymentAttributeList = listOfAttributes,
            paymentId = paymentId,
            stageId = stageId,
            accountFrom = accountFrom,
            currency = currency,
            paymentData = paymentData,
            paymentSource = paymentSource,
            paymentTypeId = paymentTypeId
        )
    }

    /**
     * The observer is tied to lifecycleOwner, so results stop being published once that owner is
     * destroyed.
     */
    fun requestPaymentDetails(lifecycleOwner: LifecycleOwner, payload: CreatePaymentAttributes){
        val paymentDetailsLiveData = MutableLiveData<Resource<Any>>()
        paymentDetailsLiveData.observe(lifecycleOwner, Observer { resource: Resource<Any> ->
            this.publishResource(
                resource
            )
        })
        fetchPaymentDetails(payload, lifecycleOwner, paymentDetailsLiveData)
    }

    /**
     * Returns the first match; a null accountNo matches an account whose accountNo is null.
     */
    fun findAccountByNo(accountNo: String?): Account? {
        return accountList?.find { a -> a.accountNo == accountNo }
    }

    fun createAccountSelectionIntent(context: Context, selectedAccount: Account): Intent {
        val intent = Intent(context, AccountSelectionActivity::class.java)
        val otherAccounts = getOtherAccounts(selectedAccount)
        // The picker receives only the non-selected accounts, while the current one travels
        // separately as the preselection.
        intent.putExtra("key_account_list", otherAccounts)
        intent.putExtra("key_account_preselected", selectedAccount)
        intent.putExtra("key_from_or_to", "from")
        return intent
    }

    fun loadAllAccounts(){
        // viewModelScope cancels this load when the ViewModel is cleared.
        viewModelScope.launch {
            apiController.getAllAccounts(accountsData)
        }
    }

    fun getAccountsLiveData(): MutableLiveData<Any?> {
        return accountsLiveData
    }

    /**
     * The argument must be a String or the cast throws. Input and output patterns are the same, so
     * this re-renders a yyyy-MM-dd date, and a null conversion result falls back to the original
     * text.
     */
    fun formatDate(localDateStr: Any, locale : Locale): String {
        val date = SBSFoundationDate()
        val formattedStr = date.convertDateFormat(
            localDateStr as String,
            "yyyy-MM-dd",
            locale,
            "yyyy-MM-dd"
        )
        return formattedStr ?: localDateStr
    }
}
