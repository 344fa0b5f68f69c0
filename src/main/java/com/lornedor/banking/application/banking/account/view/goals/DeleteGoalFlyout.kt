/*
 * Shows a bottom-sheet confirmation for deleting a goal, built from a low-code screen loaded from
 * a raw resource. show loads the screen on the given coroutine scope. showFlyout wraps the screen
 * in a sheet whose buttons report their action string to handleAction. handleAction dismisses the
 * sheet, starts the matching routing intent and runs the caller's listener only for the delete
 * action.
 */
package com.lornedor.banking.application.banking.account.view.goals

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import kotlinx.coroutines.launch

class DeleteGoalFlyout(
    private val context: Context,
    private val actionListener: () -> Unit
) {
    companion object {
        /**
         * Fragment tag passed with the sheet to the activity's fragment manager.
         */
        private const val tag = "delete.goal.flyout"
    }

    /**
     * Tracking runs only when the context is an AccountGoalActivity, and other hosts skip it.
     */
    private fun handleAction(
        fragment: SBSBottomSheetFragment,
        action: String
    ) {
        (context as? AccountGoalActivity)?.viewModel?.trackDeleteGoalStep02()
        fragment.dismiss()
        // When getIntent returns null for the action, no activity is started, but the sheet has
        // already been dismissed.
        context
            .let { RoutingActionIntent.getIntent(it, action) }
            ?.let { context.startActivity(it) }
        if (action == RoutingActionIntent.ACTION.ACCOUNT_GOAL_DELETE_ACTION.actionName) {
            actionListener()
        }
    }

    private fun showFlyout(flyoutConent: SBSScreenViewDTO?) {
        val fragment = SBSBottomSheetFragment().apply {

            flyoutConent?.header?.let { header ->
                setTitle(BankingLowcodeHelper.localizeText(header.title?.text.orEmpty()))
            }
        }

        val view = FlyoutContentView(
            context,
            null,
            screenDto = flyoutConent,
            viewModelFactory = BankingViewModelFactory(
                context,
                screenDataProvider = FlyoutButtonProvider(LowCodeController.PACKAGE.BANKING, {
                    handleAction(
                        fragment,
                        it
                    )
                }),
            )
        )

        // The context must be an AppCompatActivity, because any other context makes this cast
        // throw.
        fragment.showWithContent(view, (context as AppCompatActivity).supportFragmentManager, tag)
    }

    fun show(lifecycleScope: LifecycleCoroutineScope) {
        lifecycleScope.launch {
            // The sheet appears only after loading finishes, and a null result still shows a
            // sheet, just without a title.
            BankingLowcodeHelper.loadScreen(
                R.raw.banking_delete_goal,
                "delete_goal",
                context
            )
                .let { showFlyout(it) }
        }
    }
}
