/*
 * Builds an SBSTabLayout whose tabs filter accounts by relation. Each tab key goes through findTab
 * to get a localisation key and an AccountRelationFilter, and keys it does not know are dropped.
 * The first remaining tab starts out selected, and the listener passes user selections on to
 * tabAction.
 */
package com.lornedor.banking.application.banking.account.view.homecard.accountslist

import android.content.Context
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.components.atoms.SBSTabLayout

class AccountsTabView(
    private val context: Context,
    listOfTabs: List<String>,
    private val tabAction: (tab: SBSTabLayout.SBSTab) -> Unit
) {
    companion object {
        /**
         * Maps exactly three keys ("myAccounts", "joint", "others") to a pair of a localisation
         * key and a filter; any other string returns null.
         */
        fun findTab(tabItem: String) = when (tabItem) {
            "myAccounts" -> Pair("accounts_my_accounts", AccountsListView.AccountRelationFilter.MyAccounts)
            "joint" -> Pair("accounts_joint", AccountsListView.AccountRelationFilter.JointAccounts)
            "others" -> Pair("accounts_other", AccountsListView.AccountRelationFilter.OtherAccounts)
            else -> null
        }
    }

    /**
     * mapNotNull drops unrecognised keys, so this list can be shorter than listOfTabs or empty,
     * and its order follows listOfTabs.
     */
    private val tabs =
        listOfTabs.mapNotNull { findTab(it) }

    fun createTabLayout(): SBSTabLayout {
        // Only index 0 is marked selected; for keys ["foo", "joint", "others"], "foo" is dropped
        // and the joint tab starts selected.
        val tabList = tabs.mapIndexed { index, tab ->
            SBSTabLayout.SBSTab(
                BankingLowcodeHelper.localizeText(tab.first),
                index == 0,
                tab.second
            )
        }
        var isInitialSelection = true
        // The first selection callback is ignored; only later selections reach tabAction
        val tabListener: (SBSTabLayout.SBSTab) -> Unit = {
            if (isInitialSelection) {
                isInitialSelection = false
            } else {
                tabAction(it)
            }
        }
        return SBSTabLayout(
            tabListener,
            tabList,
            context,
            null
        )
    }
}
