/*
 * Creates a new BeneficiariesDataSource each time the paging library calls create(), such as after
 * invalidation. Filter, type and error event stay fixed for the factory's life.
 * futureTransferAllowed is read at creation, so a change applies only to sources created
 * afterwards.
 */
package com.lornedor.banking.core.banking.beneficiaries.exclude

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.Resource

class BeneficiariesDataSourceFactory(
    private val filter: String?,
    private val type: String?,
    private val errorLiveData: SingleLiveEvent<Resource<*>>
) :
    DataSource.Factory<String, Beneficiary>() {
    /**
     * Exposes the latest source so callers can reach it, for example to invalidate it.
     */
    val sourceLiveData: MutableLiveData<BeneficiariesDataSource> = MutableLiveData()
    var futureTransferAllowed: Boolean? = null

    override fun create(): DataSource<String, Beneficiary> {
        val beneficiariesDataSource =
            BeneficiariesDataSource(filter, type, errorLiveData, futureTransferAllowed)
        // postValue can be called off the main thread, and observers get the new source on the
        // main thread.
        sourceLiveData.postValue(beneficiariesDataSource)
        return beneficiariesDataSource
    }
}
