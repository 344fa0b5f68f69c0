/*
 * Loads and updates loan data by filling LiveData objects that the caller owns and observes.
 * loadLoans reads a range page synchronously through a fresh RangeNetworkRepository and posts the
 * result, the error or an empty page. The single-loan, document and rename calls first set a
 * LOADING Resource with setValue, which LiveData allows only on the main thread, and then hand the
 * same LiveData to NetworkRepository.fetch with NO_CACHE. start and stop both clear the
 * LoanStaleConfig stale state, and a list load that does not fail marks it stale.
 */
package com.lornedor.banking.core.banking.loans.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.loans.entities.LoanStaleConfig
import com.lornedor.banking.core.banking.accounts.api.GetDocumentContentEndpoint
import com.lornedor.banking.core.banking.accounts.api.GetDocumentReferenceEndpoint
import com.lornedor.banking.core.banking.loans.api.GetAllLoansEndpoint
import com.lornedor.banking.core.banking.loans.api.GetLoanByIdEndpoint
import com.lornedor.banking.core.banking.loans.api.UpdateLoanNameEndpoint
import com.lornedor.banking.core.banking.product.controller.BankingProducts
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.controller.LoanServiceController
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.NetworkRepository.CACHE_POLICY
import com.lornedor.foundation.data.network.RangeNetworkRepository
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.Resource.STATUS
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * The repository is a constructor default so another NetworkRepository can be passed in; every
 * fetch-based method shares this one instance.
 */
class LoansController(private val loansRepository: NetworkRepository = NetworkRepository()) :
    LoanServiceController {

    override fun start() {
        LoanStaleConfig.clearStale()
    }

    override fun stop() {
        LoanStaleConfig.clearStale()
    }

    /**
     * Results arrive through postValue rather than setValue, so this method can run off the main
     * thread; it returns nothing, and callers read the outcome from loanResponse or errorResponse.
     */
    fun loadLoans(refresh: Boolean,
                  range: String?,
                  relation: String?,
                  onlyInvolvingStandinLoans: Boolean?,
                  loanResponse: MutableLiveData<Any?>,
                  errorResponse: SingleLiveEvent<SBSFoundationException?>){


        // A new range repository is built on each call, with relation, range and the flag passed
        // in that order; any of them may be null.
        val repository = RangeNetworkRepository(
            GetAllLoansEndpoint(
                listOf(
                    relation, range, onlyInvolvingStandinLoans
                )
            )
        )
        // refresh selects loadRange, and otherwise loadRangeInfo is used; both return a Resource
        // that is checked below.
        val informationResource = if(refresh)
                                    repository.loadRange()
                                    else repository.loadRangeInfo()

        if (informationResource.status == Resource.STATUS.ERROR) {
            // The safe cast means an error of any other type is posted as null, so observers still
            // receive an error event but with no details.
            errorResponse.postValue(informationResource.error as? SBSFoundationException)
            return
        }

        // This runs only after the error check, so a failed load never marks the loans stale, but
        // a 416 answer does.
        LoanStaleConfig.markStaleIfNotStale()

        // 416: requested range not satisfiable, answered with an empty page
        if (informationResource.errorCode == 416) {
            // The requested range is echoed back with HTTP_OK and no items, so observers receive
            // an ordinary successful page instead of an error.
            loanResponse.postValue(RangeResponse(range, emptyList<Any>(), HttpURLConnection.HTTP_OK))
            return
        }

        loanResponse.postValue(informationResource.data)
    }

    fun loadLoan(lifecycleOwner: LifecycleOwner,
                 loanResponse: MutableLiveData<Any?>,
                 errorResponse: SingleLiveEvent<SBSFoundationException?>,
                 loanId: String) {
        // The LOADING Resource reaches observers before the request starts, so the screen can show
        // progress; the fetch then writes its result into the same loanResponse.
        val loadingResource = Resource<Any?>()
        loadingResource.status = STATUS.LOADING
        loanResponse.value = loadingResource

        loansRepository.fetch(lifecycleOwner,
            GetLoanByIdEndpoint(listOf(loanId)),
            loanResponse,
            errorResponse,
            CACHE_POLICY.NO_CACHE
        )
    }

    fun loadDocumentContent(
        lifecycleOwner: LifecycleOwner,
        loanId: String,
        documentId: String,
        errorResponse: SingleLiveEvent<SBSFoundationException?>,
        loanResponse: MutableLiveData<Any?>) {
        val loadingResource = Resource<Any?>()
        loadingResource.status = STATUS.LOADING
        loanResponse.value = loadingResource

        // Documents are requested for the LOANS product using both the loan id and the document
        // id.
        loansRepository.fetch(lifecycleOwner,
            GetDocumentContentEndpoint(loanId, documentId, BankingProducts.LOANS),
            loanResponse,
            errorResponse,
            CACHE_POLICY.NO_CACHE
        )
    }

    fun loadDocumentReference(
        lifecycleOwner: LifecycleOwner,
        documentId: String,
        errorResponse: SingleLiveEvent<SBSFoundationException?>,
        loanResponse: MutableLiveData<Any?>) {
        val loadingResource = Resource<Any?>()
        loadingResource.status = STATUS.LOADING
        loanResponse.value = loadingResource

        // Unlike loadDocumentContent, the reference lookup takes only the document id and the
        // LOANS product, with no loan id.
        loansRepository.fetch(lifecycleOwner,
            GetDocumentReferenceEndpoint(
                documentId,
                BankingProducts.LOANS
            ),
            loanResponse,
            errorResponse,
            CACHE_POLICY.NO_CACHE
        )
    }

    fun updateLoanName(lifecycleOwner: LifecycleOwner,
                       loansResponse: MutableLiveData<Any?>,
                       errorResponse: SingleLiveEvent<SBSFoundationException?>,
                       loanId: String,
                       newLoanName: String) {
        val loadingResource = Resource<Any?>()
        loadingResource.status = STATUS.LOADING
        loansResponse.value = loadingResource

        // The body is a one-key JSON object; for example, "Car loan" gives
        // {"customerProductName":"Car loan"}, and JSONObject escapes quotes in the name.
        val json = JSONObject().put("customerProductName", newLoanName).toString()
        val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())

        // The endpoint receives its arguments as a list holding the loan id first and the request
        // body second.
        loansRepository.fetch(lifecycleOwner,
            UpdateLoanNameEndpoint(listOf(loanId, requestBody)),
            loansResponse,
            errorResponse,
            CACHE_POLICY.NO_CACHE
        )
    }
}
