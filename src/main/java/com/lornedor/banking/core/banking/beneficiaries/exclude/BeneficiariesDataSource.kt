/*
 * Pages beneficiaries for the paging library, using page numbers held as strings as keys.
 * loadInitial fetches page 1 and loadAfter fetches the page named by params.key. A repository is
 * built around a GetPaginatedBeneficiaries service for each load. On ERROR status the result is
 * posted to errorLiveData, and the page callback is not invoked. loadBefore ends backward paging
 * at once.
 */
package com.lornedor.banking.core.banking.beneficiaries.exclude

import androidx.paging.PageKeyedDataSource
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.GetPaginatedBeneficiaries
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.PayeesListItems
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.PaginatedAPIService
import com.lornedor.foundation.data.network.PaginatedNetworkRepository
import com.lornedor.foundation.data.network.entity.Resource

class BeneficiariesDataSource(
    private var filterQuery: String?,
    private var filterType: String?,
    private val errorLiveData: SingleLiveEvent<Resource<*>>,
    private var futureTransferAllowed: Boolean?
) :
    PageKeyedDataSource<String, Beneficiary>() {
    companion object Constants {
        private const val INITIAL_PAGE = 1
    }

    /**
     * A page shorter than requested marks the end. Otherwise this returns "2", the key that
     * follows the initial page. loadAfter only checks this result against null and computes its
     * own key.
     */
    fun nextPageKey(pageSize: Int, listSize: Int): String? {
        // check if pageSize size are the same of listSize
        return if (listSize < pageSize) {
            // For example, with requestedLoadSize 20 and 15 items returned, paging stops here.
            null
        } else {
            "${INITIAL_PAGE + 1}"
        }
    }

    override fun loadInitial(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<String, Beneficiary>
    ) {
        val service = createService(buildInitialParams(params))
        val paginatedNetworkRepository = PaginatedNetworkRepository(service)
        val resource = paginatedNetworkRepository.loadFirstPage()
        when (resource.status) {
            Resource.STATUS.ERROR -> {
                errorLiveData.postValue(toErrorResource(resource))
            }

            else -> {
                (resource.data as? PayeesListItems)?.let {
                    val beneficiaries = it.getResolvedBeneficiaries()
                    callback.onResult(
                        beneficiaries ?: emptyList(),
                        0,
                        beneficiaries?.size ?: 0,
                        null,
                        beneficiaries?.let { list -> nextPageKey(params.requestedLoadSize, list.size) }
                    )
                } ?: callback.onResult(
                    ArrayList(),
                    0,
                    0,
                    null,
                    "$INITIAL_PAGE"
                )
            }
        }
    }

    override fun loadAfter(
        params: LoadParams<String>,
        callback: LoadCallback<String, Beneficiary>
    ) {
        val service = createService(buildPageParams(params, params.key.toInt()))
        val paginatedNetworkRepository = PaginatedNetworkRepository(service)
        val resource = paginatedNetworkRepository.loadNextPage()
        when (resource.status) {
            Resource.STATUS.ERROR -> {
                errorLiveData.postValue(toErrorResource(resource))
            }

            else -> {
                (resource.data as? PayeesListItems)?.let {
                    // With a full page for key "3", the next key becomes "4".
                    val beneficiaries = it.getResolvedBeneficiaries()
                    callback.onResult(
                        beneficiaries,
                        if (nextPageKey(params.requestedLoadSize, beneficiaries.size) != null) {
                            (params.key.toInt() + 1).toString()
                        } else null
                    )
                } ?: callback.onResult(ArrayList(), params.key)
            }
        }
    }

    override fun loadBefore(
        params: LoadParams<String>,
        callback: LoadCallback<String, Beneficiary>
    ) {
        // An empty list with a null key tells the paging library there is nothing before the first
        // page.
        callback.onResult(ArrayList(), null)
    }

    /**
     * Builds an error resource from the given one; an error code of 0 is reported as offline.
     */
    private fun toErrorResource(resource: Resource<*>): Resource<Any?> {
        val errorResource = Resource<Any?>()
        // An error code of 0 is turned into OFFLINE_ERROR, and any other code keeps the original
        // status.
        errorResource.status = if (resource.errorCode != 0) {
            resource.status
        } else Resource.STATUS.OFFLINE_ERROR
        errorResource.error = resource.error
        return errorResource
    }

    fun buildInitialParams(params: LoadInitialParams<String>) =
        buildQueryParams(INITIAL_PAGE, params.requestedLoadSize, futureTransferAllowed)

    fun buildPageParams(params: LoadParams<String>, page: Int) =
        buildQueryParams(page, params.requestedLoadSize, futureTransferAllowed)

    /**
     * Builds a positional list: page, page size, then "confirmed", "name" and "payment_types". A
     * trailing true is added only when futureTransferAllowed is true, so both null and false give
     * five entries. For example, page 2 with size 20 and the flag set gives [2, 20, "confirmed",
     * "name", "payment_types", true].
     */
    fun buildQueryParams(
        page: Int,
        requestedLoad: Int,
        futureTransferAllowed: Boolean?,
    ): List<Any?> {
        val params = ArrayList<Any?>()
        params.add(page)
        params.add(requestedLoad)
        params.add("confirmed")
        params.add("name")
        params.add("payment_types")
        if (futureTransferAllowed == true) {
            params.add(true)
        }
        return params
    }

    /**
     * An empty filterQuery is sent as null, the same as no filter.
     */
    fun createService(buildParam: List<Any?>): PaginatedAPIService = GetPaginatedBeneficiaries(
        buildParam,
        if (filterQuery.isNullOrEmpty()) null else filterQuery,
        filterType,
    )
}
