/*
 * Hosts a full-screen goal page whose layout comes from a low-code screen named in the launching
 * intent. onCreate reads the resource id, screen name, account id and goal from the extras.
 * loadContent then fetches the screen, and initUI builds its views through a factory whose buttons
 * all report to handleAction. handleAction either finishes the activity or forwards the goal to
 * another screen, and the back button is routed through it too. A screen-type analytics event is
 * sent for two known screen names.
 */
package com.lornedor.banking.application.banking.account.view.goals

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.coroutineScope
import com.lornedor.banking.application.analytics.AccountsAnalyticsCategory
import com.lornedor.banking.application.analytics.AccountsAnalyticsEvent
import com.lornedor.banking.application.analytics.AccountsAnalyticsEventAction
import com.lornedor.banking.application.banking.account.view.goals.controller.AccountGoalDataProvider
import com.lornedor.banking.application.banking.account.view.goals.controller.GoalScreenDataProvider
import com.lornedor.banking.application.banking.account.viewmodel.AccountGoalViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.mapper.toCustomAccountGoal
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ScreenType
import com.lornedor.foundation.analytics.ScreenTypeEvent
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.view.createSpace
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.io.Serializable

class GoalActivity : MainActivity() {
    /**
     * Set in onCreate. loadContent needs both this field and screenName and does nothing if either
     * is null.
     */
    private var screenResourceDefaultId: Int? = null
    private var screenName: String? = null
    private var accountId: String? = null
    private var accountGoal: Account.AccountGoal? = null
    private val analyticsController: AnalyticsController by KoinJavaComponent.inject(AnalyticsController::class.java)

    /**
     * Close and skip just finish the activity. For any other action an intent is looked up, and if
     * none exists nothing happens and the activity stays open. Savings-goal and goal-update
     * actions get the account id and goal attached, and their intent is started before finishing.
     * Every other action that has an intent finishes the activity without starting it.
     */
    private fun handleAction(action: String) {
        if (action == RoutingActionIntent.ACTION.CLOSE.actionName || action == RoutingActionIntent.ACTION.ACCOUNT_GOAL_SKIP.actionName) {
            finish()
        } else {
            RoutingActionIntent.getIntent(this, action)?.let {
                if (action == RoutingActionIntent.ACTION.SAVINGS_GOAL.actionName || action == RoutingActionIntent.ACTION.ACCOUNT_GOAL_UPDATE.actionName) {
                    // Null when accountId is null, in which case the extra is put with a null
                    // value.
                    val targetActivity: Serializable? =

                        accountId?.let {
                            AccountGoalViewModel.AccountGoalViewData(
                                it,
                                accountGoal?.toCustomAccountGoal()
                            )
                        }
                    it.putExtra("key_account_goal", targetActivity)
                    startActivity(it)
                    finish()
                } else {
                    finish()
                }
            }
        }
    }

    private fun initUI(contentView: SBSScreenViewDTO?) {
        // All three action callbacks point to handleAction, so every button goes through the same
        // routing. The map supplies the goal name under the same key that onCreate reads the goal
        // from.
        val viewModelFactory = BankingViewModelFactory(
            this,
            screenDataProvider = GoalScreenDataProvider(
                ::handleAction,
                ::handleAction,
                AccountGoalDataProvider(accountGoal),
                mapOf(
                    "accounts.accounts.goal_name" to accountGoal?.name
                ) as Map<String, String>,
                ::handleAction
            )
        )

        contentView?.contents?.apply {
            blurContainer?.removeAllViews()
            // Existing views are removed first, so repeated calls replace the content rather than
            // append to it.
            viewModelFactory.createViews(this).forEach { addView(it) }
        }
        contentView?.bottomElements?.apply {
            bottomLayout?.removeAllViews()
            viewModelFactory.createViews(this).forEach {
                // Each bottom element is followed by a spacer, so two buttons produce four views.
                addBottomView(it)
                addBottomView(createSpace())
            }
        }
        // This also runs when contentView is null, so a null load leaves the page without content
        // and without the loader.
        setLoadingVisible(false)
    }

    private fun loadContent() {
        hideAppBar()
        screenResourceDefaultId?.let { resourceId ->
            screenName?.let { name ->
                lifecycle.coroutineScope.launch {
                    // Because async is awaited at once, the load runs in the lifecycle scope and
                    // its result is passed straight to initUI.
                    async {
                        BankingLowcodeHelper.loadScreen(
                            resourceId,
                            name,
                            this@GoalActivity
                        )
                    }
                        .await()
                        .let { initUI(it) }
                }
            }
        }
    }

    private fun trackScreenEvent(screenContentName: String) {
        // Only goal_success and goal_time_ran_out map to an event. Any other name yields null, and
        // nothing is tracked.
        val screenTypeEvent: ScreenTypeEvent? = when (screenContentName) {
            "goal_success" -> ScreenTypeEvent(
                eventName = AccountsAnalyticsEvent.SavingsGoalAchieved,
                category = AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.SavingsGoal),
                screenType = ScreenType.CONFIRMATION,
                eventAction = AccountsAnalyticsEventAction.SavingsGoalAchieved,
                additionalProperties = mapOf("goal_name" to accountGoal?.name)
            )

            "goal_time_ran_out" -> ScreenTypeEvent(
                eventName = AccountsAnalyticsEvent.SavingsGoalTimeRanOut,
                category = AccountsAnalyticsCategory(
                    AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.SavingsGoal
                ),
                screenType = ScreenType.CONFIRMATION,
                eventAction = AccountsAnalyticsEventAction.SavingsGoalTimeRanOut,
                additionalProperties = mapOf("goal_name" to accountGoal?.name)
            )

            else -> null
        }
        with(analyticsController) {
            screenTypeEvent?.let { trackEvent(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.extras != null) {
            intent.extras?.apply {
                // getInt returns 0 for a missing key, so once extras exist this field is never
                // null.
                screenResourceDefaultId = getInt("screen_resource_default_id")
                screenName = getString("screen_name")
                accountId = getString("account_id")
                // The goal extra is cast to a non-null type, so launching with extras but without
                // a goal throws here.
                accountGoal =
                    intent?.getSerializableExtraCompat(
                        "accounts.accounts.goal_name",
                        Account.AccountGoal::class.java
                    ) as Account.AccountGoal
            }
        }

        // Must come after the extras block, since loadContent and the tracking below read the
        // fields set there.
        loadContent()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // HOME_SCREEN is none of the actions handleAction treats specially. Back therefore
                // finishes the activity only when an intent exists for it, and that intent is not
                // started.
                handleAction(RoutingActionIntent.ACTION.HOME_SCREEN.actionName)
            }
        })

        screenName?.let { trackScreenEvent(it) }
    }

    companion object {}
}
