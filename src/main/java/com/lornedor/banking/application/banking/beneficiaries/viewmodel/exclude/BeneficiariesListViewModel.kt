/*
 * Serves the beneficiary picker with paged lists: a live list whose pages come from the API data
 * source factory, and standalone paged lists wrapped around a list already in memory. Both share
 * one paging config. The future transfer flag and invalidations act on the same factory instance,
 * which is held for the view model's lifetime. Analytics for the payee search screen go through an
 * injected controller.
 */
package com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventAction
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventName
import com.lornedor.banking.application.analytics.PaymentsAnalyticsCategory
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.exclude.BeneficiariesDataSourceFactory
import com.lornedor.banking.core.banking.beneficiaries.exclude.BeneficiariesListDataSourceFactory
import com.lornedor.foundation.analytics.ActionEvent
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.Resource
import org.koin.java.KoinJavaComponent
import java.util.concurrent.Executors

class BeneficiariesListViewModel : ViewModel() {
    private var query: String? = null
    /**
     * Given to the data source factory, so observers here receive the Resource states it posts.
     */
    val liveEvent = SingleLiveEvent<Resource<*>>()
    private val dataSourceFactory =
        BeneficiariesDataSourceFactory("", query, liveEvent)
    /**
     * Pages hold 100 items, and the next page is requested once reading comes within 50 items of
     * the loaded end; with placeholders, unloaded positions appear as nulls.
     */
    val pagedListConfig = PagedList.Config.Builder()
        .setPrefetchDistance(50)
        .setPageSize(100)
        .setEnablePlaceholders(true)
        .build()
    /**
     * Lazy, so the builder runs once and every read returns the same LiveData.
     */
    val pagedListLiveData: LiveData<PagedList<Beneficiary>> by lazy {
        LivePagedListBuilder(dataSourceFactory, pagedListConfig)
            .build()
    }

    private val analyticsController: AnalyticsController by KoinJavaComponent.inject(AnalyticsController::class.java)

    /**
     * The live paged list over the API's data source; built on the first call, so the future
     * transfer flag set before it applies.
     */
    fun createPagedList(): LiveData<PagedList<Beneficiary>> = pagedListLiveData

    /**
     * A snapshot holds nulls for placeholders of pages not loaded yet: only loaded items are kept.
     */
    fun toBeneficiaryList(list: List<Beneficiary?>): List<Beneficiary> = list.filterNotNull()

    /**
     * Wraps an in-memory list in a paged list with the same config; results are posted to the main
     * looper and loads run on the AsyncTask thread pool.
     */
    fun createPagedList(list: List<Beneficiary>): PagedList<Beneficiary> {
        return PagedList.Builder(
            BeneficiariesListDataSourceFactory(
                list
            ), pagedListConfig
        )
            .setNotifyExecutor { command -> Handler(Looper.getMainLooper()).post(command) }
            .setFetchExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            .build()
    }

    /**
     * Invalidating the current source makes the live paged list request a fresh one from the
     * factory; nothing happens if no source has been published yet.
     */
    fun invalidateDataSource() {
        dataSourceFactory.sourceLiveData.value?.invalidate()
    }

    fun trackSearchPayeesEvent() {
        val analyticsEvent = ActionEvent(
            eventName = PaymentAnalyticsEventName.ViewSearchPayees,
            category = PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.ViewPayee),
            eventAction = PaymentAnalyticsEventAction.SearchPayee
        )
        analyticsController.trackEvent(analyticsEvent)
    }

    fun setFromFutureTransfer(fromFutureTransfer: Boolean?) {
        dataSourceFactory.futureTransferAllowed = fromFutureTransfer

    }

    companion object Constants
}
