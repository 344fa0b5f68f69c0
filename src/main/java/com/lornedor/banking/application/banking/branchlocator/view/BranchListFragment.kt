/*
 * Shows a list of branches passed in by the hosting activity and returns the tapped branch as the
 * activity result. onCreate reads the current location and the branch list from the activity
 * intent. onViewCreated then builds a BranchListDataProvider and, in a lifecycle coroutine, loads
 * the low-code screen, renders its content, bottom and header elements, and finally hands the
 * branches to the provider. A row tap puts the matching branch and the location into the result
 * and finishes the activity, while the SHOW_MAP top button finishes it without a result.
 */
package com.lornedor.banking.application.banking.branchlocator.view

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.configuration.ExternalConfiguration
import com.lornedor.banking.application.utils.getParcelableCompat
import com.lornedor.banking.core.banking.branchlist.controller.BranchListDataProvider
import com.lornedor.banking.core.banking.branchlocator.controller.Branch
import com.lornedor.banking.core.banking.branchlocator.controller.DistanceUnit
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.utils.NumberFormatter
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class BranchListFragment(
    val dispatcher: CoroutineDispatcher = Dispatchers.Default
) : MainFragment() {

    private var currentLocation: Location? = null
    private var branchDataProvider: BranchListDataProvider? = null
    /**
     * Always set in onCreate, with an empty list when the extra is missing, so later reads in
     * onViewCreated and in row taps find it initialised.
     */
    private lateinit var branchesList: ArrayList<Branch>

    /**
     * Only SHOW_MAP is handled and any other action name is ignored. Finishing without setResult
     * leaves the caller with the default cancelled result.
     */
    private fun finishActivity(actionName: String) {
        when (actionName) {
            RoutingActionIntent.ACTION.SHOW_MAP.actionName -> {
                requireActivity().finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.intent?.let { intent ->
            intent.getParcelableCompat<Location>("current_location", Location::class.java)?.let {
                currentLocation = it
            }
        }

        // API 33 and up use the typed getSerializableExtra overload, and older versions use the
        // untyped one with a safe cast.
        branchesList = (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    activity?.intent?.getSerializableExtra("branches_list", ArrayList::class.java) as ArrayList<Branch>?
                else
                    activity?.intent?.getSerializableExtra("branches_list") as? ArrayList<Branch>
                ) ?: ArrayList<Branch>()
    }

    override fun setContentPadding(_leftPadding: Int?, _rightPadding: Int?, _bottomPadding: Int?, _topPadding: Int?) {
        super.setContentPadding(null, null, null, null) // no top and no bottom for a fragment with a list
    }

    override fun onResume() {
        super.onResume()
        updateScreenName("branch_locator_list")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateFromBranchesList()
    }

    private fun populateFromBranchesList() {
        populateScreen(branchesList)
    }

    private fun onBranchSelected():(RowDetail, Int)-> Unit {
        return { rowDetail, _ ->
            val intent = Intent()
            // Branches are matched by title against the row footer. The first match wins on
            // duplicate titles and null is sent if none matches, so a footer of "Main St" returns
            // the first branch titled "Main St".
            intent.putExtra("branch_selected", branchesList.firstOrNull { it.title == rowDetail.footer })
            intent.putExtra("current_location", currentLocation)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    private fun populateScreen(branches: List<Branch>) {
        val location = currentLocation?.let { LatLng(it.latitude, it.longitude) }
        branchDataProvider = BranchListDataProvider(
            topButtonAction = this::finishActivity,
            null,
            currentPosition = location,
            onItemTapped = onBranchSelected(),
            distanceUnit = context?.let {
                // Falls back to kilometres when there is no context, no branch locator
                // configuration, or it returns no unit.
                ExternalConfiguration.branchLocator?.getDistanceUnit(it)
            } ?: DistanceUnit.KILOMETER
        )
        lifecycleScope.launch {
            // Blur stays on while the screen loads and the provider is filled, and is switched off
            // only after the update at the end.
            setBlurEnabled(true)
            val screenViewDTO = BankingLowcodeHelper.loadScreen(R.raw.branch_locator_list, "branch_locator_list", requireContext())
            val viewModelFactory = BankingViewModelFactory(
                requireContext(),
                branchDataProvider ?: return@launch
            )

            // Old rows are removed first so that a repeated populate does not stack duplicate
            // views.
            listContainer?.removeAllViews()
            screenViewDTO?.contents?.let { contentElements ->
                val viewContents = viewModelFactory.createViews(contentElements)
                viewContents.forEach { view ->
                    addToListContainer(view)
                }
            }

            screenViewDTO?.bottomElements?.let { contentElements ->
                contentView?.removeAllViews()
                val viewContents = viewModelFactory.createViews(contentElements)
                viewContents.forEach { view ->
                    addToContentView(view)
                }
            }

            header?.let { headerView ->
                screenViewDTO?.header?.let { header ->
                    val headerController = HeaderModel(LowCodeController.PACKAGE.BANKING, headerView, headerView.context, header)
                    headerController.applyToHeader()
                    header.title?.text?.let {
                        headerView.setTitleText(
                            BankingLowcodeHelper.localizeText(
                                it,
                                NumberFormatter.formatNumber(branches.size) ?: branches.size.toString()
                            )
                        )
                    }
                    configureHeaderNavigation()
                    headerView.toolbarMenu.clear()
                } 
            }

            // await suspends until the provider holds the branches on the injected dispatcher, so
            // setBlurEnabled(false) runs only after the update.
            async(dispatcher) {
                branchDataProvider?.updateBranches(branches)
            }.await()

            setBlurEnabled(false)
        }
    }

    companion object
}
