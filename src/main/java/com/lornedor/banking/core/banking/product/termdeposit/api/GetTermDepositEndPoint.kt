/*
 * Loads term deposits synchronously for the range-based service. fetchRange and fetchRangeInfo
 * both run the same request, which reads statuses, relation type, stale flag and range by position
 * from endpoints. The call runs on the current thread. An IOException is logged and leaves the
 * response null. toRangeResource then turns the range and the response into the returned Resource.
 */
package com.lornedor.banking.core.banking.product.termdeposit.api

import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositsResponse
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.RangeAPIService
import com.lornedor.foundation.data.network.entity.Resource
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

internal class GetTermDepositEndPoint(params: List<Any?>) : RangeAPIService(params) {

    /**
     * The items in [endpoints] param are in this order
     * `arrayOf(String)` - termDepositStatuses
     * `String` - relationType
     * `Boolean` - allow stale
     * `String` - range
     */
    private fun loadTermDeposits(retrofit: Retrofit?): Resource<*> {
        val authorizeHeader = authorizationHeader
        var response: Response<List<GetTermDepositsResponse>>? = null

        val api = retrofit?.create(GetTermDepositAPI::class.java)
        // The as? casts turn a mistyped or null entry into null, which drops that query parameter,
        // but get still throws if endpoints holds fewer than four items.
        val status = endpoints?.get(0) as? Array<String>
        val relationType = endpoints?.get(1) as? String
        val isAllowStale = endpoints?.get(2) as? Boolean
        val range = endpoints?.get(3) as? String

        val call = api?.getTermDeposits(authorizeHeader!!, status, relationType, isAllowStale, range)

        // Only IOException is caught, and a null response is still passed on to toRangeResource.
        try {
            response = call
                ?.execute()
        } catch (exception: IOException) {
            SBSLogger.logException("GetTermDeposit", "loadTermDeposit", exception)
        }

        return toRangeResource(range, response)
    }

    /**
     * Both overrides delegate to one loader, so range data and range info come from identical
     * requests.
     */
    override fun fetchRange(retrofit: Retrofit?): Resource<*> = loadTermDeposits(retrofit)

    override fun fetchRangeInfo(retrofit: Retrofit?): Resource<*> = loadTermDeposits(retrofit)
}
