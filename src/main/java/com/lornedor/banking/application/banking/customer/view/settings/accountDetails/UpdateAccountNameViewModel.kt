/*
 * Renames the account that AccountController currently holds and records analytics for the
 * account-name change flow. updateAccountName reads the current account on every call instead of
 * caching it, so the rename targets whatever account the controller holds at that moment. The
 * result reaches the caller only through the supplied ResourceActionsWrapped callbacks. Both
 * tracking methods are independent of the rename and use the ManageAccount sub-category: one logs
 * the click that starts the change, the other logs the confirmation screen.
 */
package com.lornedor.banking.application.banking.customer.view.settings.accountDetails

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.lornedor.banking.application.analytics.AccountsAnalyticsCategory
import com.lornedor.banking.application.analytics.AccountsAnalyticsEvent
import com.lornedor.banking.application.analytics.AccountsAnalyticsEventAction
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.ScreenType
import com.lornedor.foundation.analytics.ScreenTypeEvent
import com.lornedor.foundation.data.ResourceActionsWrapped

class UpdateAccountNameViewModel(private val accountController: AccountController, private val analyticsController: AnalyticsController) :
    ViewModel() {
    fun updateAccountName(owner: LifecycleOwner, newName: String, actions: ResourceActionsWrapped<Account>) {

        // This is null when the controller holds no account, and the null id is passed on
        // unchanged.
        val account = getCurrentAccount()

        // The name is trimmed before sending, so "  Savings " is sent as "Savings".
        accountController.renameAccount(
            owner,
            account?.id,
            newName.trim(),
            actions
        )
    }

    fun getCurrentAccount(): Account? {
        return accountController.account
    }

    fun trackChangeNameClick() {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = AccountsAnalyticsEvent.ChangeAccountNameStep01,
                category = AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.ManageAccount),
                clickType = ClickType.SELECT,
                eventAction = AccountsAnalyticsEventAction.ChangeAccountName))
    }

    fun trackNameUpdatedSuccess() {
        analyticsController.trackEvent(
            ScreenTypeEvent(
                eventName = AccountsAnalyticsEvent.ChangeAccountNameSuccess,
                category = AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.ManageAccount),
                screenType = ScreenType.CONFIRMATION,
                eventAction = AccountsAnalyticsEventAction.AccountNameUpdated))
    }
}
