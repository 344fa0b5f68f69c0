/*
 * Loads one range of the user's accounts in a blocking call and turns the HTTP response into a
 * `Resource<RangeResponse>` for the range machinery. `fetchRange` and `fetchRangeInfo` give the
 * same result, because the first only calls the second. Request failures are logged, not thrown,
 * and leave the response null. The server's `X-Processing-Status` header is then copied into the
 * result.
 */
package com.lornedor.banking.core.banking.accounts.api

import com.github.jasminb.jsonapi.JSONAPIDocument
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.RangeAPIService
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

internal class GetAccountsRangeEndpoint(
    private val paymentID: String?,
    private val accountStates: Array<String>?,
    private val sortType: AccountSortType?,
    private val relationType: AccountExtensions.AccountRelationType?,
    private val allowStale: Boolean?,
    private val range: String?,
) : RangeAPIService(emptyList<Any>()) {

    override fun fetchRange(retrofit: Retrofit?): Resource<RangeResponse<Any>> {
        return fetchRangeInfo(retrofit);
    }

    override fun fetchRangeInfo(retrofit: Retrofit?): Resource<RangeResponse<Any>> {
        // A null `allowStale` becomes true, so stale data is allowed unless the caller passes
        // false.
        val mAllowStale = allowStale ?: true
        // With a null `retrofit`, the API, the call and the response all stay null.
        // `toRangeResource` then gets a null response.
        val accountsApi = retrofit?.create(AccountsAPI::class.java)
        val accountsResponseCall = accountsApi?.getAccounts(
            retrieveAndBuildTokenHeader(),
            paymentID,
            accountStates,
            sortType?.value,
            relationType?.toString(),
            mAllowStale,
            range
        )

        var response: Response<JSONAPIDocument<MutableList<Account>>>? = null;
        try {
            // `execute()` runs the request on the calling thread and blocks until it ends. Only
            // RuntimeException and IOException are caught; each is logged and leaves `response`
            // null.
            response = accountsResponseCall?.execute()
        } catch (e: RuntimeException) {
            SBSLogger.error(
                "GetAccountsRangeEndpoint",
                "Error executing call: ${e.message}"
            )
        } catch (e: IOException) {
            SBSLogger.error(
                "GetAccountsRangeEndpoint",
                "Error executing call: ${e.message}"
            )
        }

        // The requested range string goes along with the possibly-null response, so the result
        // refers to the range that was asked for.
        val resourceList = toRangeResource(range, response)

        // A missing header or a null response gives null here, and `orEmpty()` turns that into "".
        // The rebuilt data then holds only this one key in `customHeaders`. When `data` is null,
        // nothing is attached.
        val processingStatus = response?.headers()?.get("X-Processing-Status")
        resourceList.data?.let { entity ->
            resourceList.data = entity.copy(customHeaders = mapOf("X-Processing-Status" to processingStatus.orEmpty()))
        }
        return resourceList

    }


}
