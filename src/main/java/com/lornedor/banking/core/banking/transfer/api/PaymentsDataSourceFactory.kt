/*
 * Paging DataSource.Factory that builds a PaymentsDataSource with this factory's filters and
 * shared error LiveData each time the Paging library calls create. It also posts every new source
 * to sourceLiveData.
 */
package com.lornedor.banking.core.banking.transfer.api

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.lornedor.banking.core.banking.transfer.api.networkentities.GetPaymentsResponse
import com.lornedor.foundation.common.base.SingleLiveEvent

/**
 * Data source factory
 * Creates each new PaymentsDataSource and posts it to sourceLiveData
 */
class PaymentsDataSourceFactory(private var accountId: String?, private var executionType: String?,
                                private var status: String?,
                                private var errorLiveData: SingleLiveEvent<Any?>) : DataSource.Factory<String, GetPaymentsResponse>() {

    private val sourceLiveData = MutableLiveData<PaymentsDataSource>()

    override fun create(): DataSource<String, GetPaymentsResponse> {
        // A new source is built on every call, but all sources share the same accountId, filters
        // and errorLiveData.
        val source = PaymentsDataSource(accountId, executionType, status, errorLiveData)
        // postValue delivers the value later on the main thread, so observers may see it after
        // create has returned.
        sourceLiveData.postValue(source)
        return source
    }
}
