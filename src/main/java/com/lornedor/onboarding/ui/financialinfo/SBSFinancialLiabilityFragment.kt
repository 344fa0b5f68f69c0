package com.lornedor.onboarding.ui.financialinfo

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.core.view.children
import com.lornedor.foundation.common.EventObserver
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.FinancialInfoDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import com.lornedor.onboarding.utils.findChildView

/**
 * Liabilities screen.
 * User can add and remove liability entries.
 */
class SBSFinancialLiabilityFragment : SBSOnboardingBaseFragment() {

    /**
     * This is reset in onScreenEnter and set to true in onDestroyView. It is read through
     * isViewDestroyed.
     */
    private var viewDestroyed = false

    private val viewModel by lazy {
        (activity as? SBSOnboardingMultiScreenBaseActivity)
                ?.multiScreenViewModel as? SBSOnboardingFinancialInfoViewModel
    }

    private val dataProvider by lazy {
        (activity as? SBSOnboardingMultiScreenBaseActivity)
                ?.multiScreenDataProvider as? FinancialInfoDataProvider
    }

    /**
     * Observes liability events coming from the ViewModel.
     *
     * Responsibilities:
     * - Re-bind the add/remove buttons and the divider of each liability item.
     * - Remove a liability item when its index is emitted.
     */
    private fun observeLiabilities() {
        viewModel?.pairLiveData
                ?.observe(viewLifecycleOwner, EventObserver {

                    // Only direct ViewGroup children tagged with a "liability_group" prefix count,
                    // and their child order gives each index. The sequence is lazy, so each
                    // items.count() walks the children again.
                    listContainer?.children
                            ?.filterIsInstance<ViewGroup>()
                            ?.filter { (it.tag as? String)?.startsWith("liability_group") ?: false }
                            ?.let { items ->

                                items.forEachIndexed { index, item ->
                                    updateAddButton(index, item, items)
                                    // This depends only on the item count, so every item gets the
                                    // same result.
                                    updateRemoveButton(item, items)
                                    updateDivider(index, item, items)
                                }
                            }
                })

        viewModel?.liabilityIndexLiveData
                ?.observe(viewLifecycleOwner, EventObserver { index ->

                    val view =
                            listContainer
                                    ?.findViewWithTag<View>("liability_group_$index")

                    // The view is removed first, then the index is decremented, then the fields
                    // for that index are dropped.
                    listContainer?.removeView(view)
                    viewModel?.decrementLiabilityIndex()
                    viewModel?.removeLiabilityFields(index)
                })
    }

    /**
     * Controls visibility of the "add another liability" button.
     *
     * Rules:
     * - The button is shown ONLY on the last liability item.
     * - The last Space of the item follows the button's visibility.
     *
     * Behavior:
     * - If current index corresponds to the last liability entry → show button.
     * - Otherwise → hide button.
     */
    private fun updateAddButton(
            index: Int,
            viewGroup: ViewGroup,
            items: Sequence<ViewGroup>
    ) {
        // With 3 items, indices 0 and 1 hide the button and index 2 shows it. An item with no add
        // button leaves its Space untouched.
        viewGroup.findChildView {
            (it.tag as? String)?.startsWith("add_another_liability") ?: false
        }?.let { addButton ->

            addButton.visibility =
                    if (index == (items.count() - 1)) View.VISIBLE else View.GONE

            // Only the item's last Space follows the button, and earlier Spaces keep their
            // visibility.
            viewGroup.children
                    .lastOrNull { it is Space }
                    ?.let {
                        it.visibility =
                                if (addButton.visibility == View.VISIBLE)
                                    View.VISIBLE
                                else View.GONE
                    }
        }
    }

    /**
     * Controls visibility of the "remove liability" button.
     *
     * Rules:
     * - The remove button must NOT appear when there is only one liability.
     *
     * Behavior:
     * - If more than one liability exists → show remove button.
     * - If only one exists → hide remove button.
     */
    private fun updateRemoveButton(
            viewGroup: ViewGroup,
            items: Sequence<ViewGroup>
    ) {
        // With 1 item the button is hidden, and with 2 or more it shows on every item.
        viewGroup.findChildView {
            (it.tag as? String)?.startsWith("remove_liability") ?: false
        }?.let { removeButton ->
            removeButton.visibility =
                    if (items.count() == 1) View.GONE else View.VISIBLE
        }
    }

    /**
     * Controls visibility of the divider view between liability items.
     *
     * Rules:
     * - The divider should not appear after the last liability entry.
     *
     * Behavior:
     * - If the current item is not the last one → show divider.
     * - If it is the last one → hide divider.
     */
    private fun updateDivider(
        index: Int,
        viewGroup: ViewGroup,
        items: Sequence<ViewGroup>
    ) {

        // With 3 items, indices 0 and 1 show a divider and index 2 hides it.
        viewGroup.findChildView {
            (it.tag as? String)?.startsWith("divider") ?: false
        }?.let { divider ->
            divider.visibility =
                if (items.count() - 1 == index) View.GONE else View.VISIBLE
        }
    }

    override fun onScreenEnter() {
        viewDestroyed = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startScreen("Liability", R.raw.onboarding_financial_liability, false)
        (activity as? SBSOnboardingFinancialInfoActivity)?.clearDesignViews()
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        observeLiabilities()
        updateScreenName("financial_${SBSFinancialScreenType.LIABILITY}")
    }

    override fun onAction(actionName: String, extra: Any?) {
        dataProvider?.setAction(actionName)

        when {
            // Matching uses contains, so names with extra text still match. Without collected
            // JSON, no branch runs and nothing happens.
            actionName.contains("add_another_liability")
                && dataProvider?.collectFormValues() != null -> {
                viewModel?.addLiabilityScreen()
            }

            actionName.contains("remove_liability") -> {
                // The full action name is passed on, including any text around "remove_liability".
                viewModel?.selectLiabilityAction(actionName)
            }

            // Neither action collects the form here before moving on.
            actionName == "continue" || actionName == "skip" -> {
                (activity as? SBSOnboardingBaseActivity)?.onNextPressed()
            }
        }
    }

    fun isViewDestroyed() = viewDestroyed
}
