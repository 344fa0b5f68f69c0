/*
 * Loads the branch locator screen for the UI and records taps on branch details for analytics.
 * loadScreen runs on the view model's coroutine scope. It reads the low-code screen definition
 * from a raw resource and the branch list from the external configuration, then publishes both as
 * one pair through result, so observers get both in a single update. trackBranchDetails does not
 * depend on loading. It sends a select click event, tagged with the branch name, through an
 * analytics controller injected with Koin.
 */
package com.lornedor.banking.application.banking.branchlocator.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.analytics.BranchLocatorAnalyticsEvent
import com.lornedor.banking.application.analytics.BranchLocatorAnalyticsEventAction
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.configuration.ExternalConfiguration
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import com.lornedor.banking.core.banking.branchlocator.controller.Branch

class BranchLocatorViewModel : ViewModel() {

    /**
     * Either half of the pair can be null. The branch list is null when ExternalConfiguration has
     * no branch locator.
     */
    private val mutableResult = MutableLiveData<Pair<SBSScreenViewDTO?, List<Branch>?>>()
    val result: LiveData<Pair<SBSScreenViewDTO?, List<Branch>?>> = mutableResult

    fun loadScreen(context: Context) {
        viewModelScope.launch {
            val screenDTO =
                BankingLowcodeHelper.loadScreen(R.raw.banking_branch_locator, "branch_locator", context)

            val branches = ExternalConfiguration.branchLocator?.getBranches(context)

            // The pair is published only after both loads finish. Setting value directly needs the
            // main thread, which viewModelScope's default dispatcher provides.
            mutableResult.value = screenDTO to branches
        }
    }

    fun trackBranchDetails(branchName: String) {
        analyticsController.apply {
            trackEvent(
                ClickActionEvent(
                    eventName = BranchLocatorAnalyticsEvent.ViewBranchDetails,
                    category = FoundationAnalyticsCategory.More(
                        subCategory = FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.BranchLocator
                    ),
                    clickType = ClickType.SELECT,
                    eventAction = BranchLocatorAnalyticsEventAction.ViewBranchDetails,
                    additionalProperties = mapOf(
                        "branch_name" to branchName
                    )
                )
            )
        }
    }

    /**
     * The controller is resolved lazily through Koin on first use in trackBranchDetails, so it
     * must be registered before the first tracking call.
     */
    private val analyticsController: AnalyticsController by inject(AnalyticsController::class.java)

}
