/*
 * Robolectric tests of the home accounts list. A row leads through account details and manage
 * account to a rename that changes the shared stub account. The list, once reattached, must not
 * duplicate rows, and a refresh of the paging view model must replace the first page rather than
 * add to it.
 */
package com.lornedor.banking.application.account

import android.view.ViewGroup
import com.lornedor.stubs.session.SignIn
import com.lornedor.banking.application.banking.account.view.homecard.accountslist.AccountsListView
import com.lornedor.banking.application.banking.account.view.managing.ManageAccountActivity
import com.lornedor.banking.application.banking.account.viewmodel.AccountsListViewModel
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.waitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The accounts on the home tab: an account row opens the account details of that account, with its transactions and its manage screen. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    /**
     * StubServers.shared persists across tests, so the name set by the rename test is cleared from
     * any account that carries it.
     */
    @After
    fun restoreTheName() {
        StubServers.shared.banking.accounts.filter { it.name == "Daily spending" }.forEach { it.name = null }
    }

    @Test
    fun homeAccountOpensItsDetails() {
        val dashboard = Dashboard.open()
        SignIn.click(Dashboard.waitFor(dashboard, Dashboard.shownIban("savings")))
        val details = SignIn.nextStarted()
        assertEquals("account_details", details.getStringExtra("reference"))
        // The details intent must carry the savings account of C-1001 as its serialized
        // selected_account.
        val savings = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "savings" }
        @Suppress("DEPRECATION")
        assertEquals(savings.id, (details.getSerializableExtra("selected_account") as Account).id)
        val screen = Dashboard.start(FragmentHostActivity::class.java, details)
        Dashboard.waitFor(screen, "Corner Market")

        // Manage account (its menu lists the account's allowed features) opens the rename screen.
        SignIn.clickText(screen, "manage_account_label")
        val manage = Dashboard.next<ManageAccountActivity>()
        SignIn.clickText(manage, "manage_account_rename_menu")
        val rename = SignIn.nextStarted()
        assertEquals("change_account_name", rename.getStringExtra("reference"))

        // Save renames the account at the stand-in and closes the screen with the app's message.
        val renaming = Dashboard.start(FragmentHostActivity::class.java, rename)
        // Waiting for the loaded name first keeps the text set below from being replaced when the
        // form is filled.
        waitUntil { SignIn.editTexts(renaming.window.decorView).firstOrNull()?.text?.isNotEmpty() == true }
        SignIn.editTexts(renaming.window.decorView)[0].setText("Daily spending")
        SignIn.clickText(renaming, "global_save")
        waitUntil { renaming.isFinishing }
        // Both values are compared as one pair: the stub account's new name and the latest toast,
        // which must equal the app's account_updated text.
        assertEquals("Daily spending" to SignIn.text("account_updated"), savings.name to ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeAccountListAttachedAgainKeepsOneSetOfRows() {
        val dashboard = Dashboard.open()
        Dashboard.waitFor(dashboard, Dashboard.shownIban("savings"))
        val list = Dashboard.first(dashboard.window.decorView, AccountsListView::class.java)!!
        // The row count and the first row instance are kept to tell a fresh fill from the old one.
        val (rows, firstRow) = list.childCount to list.getChildAt(0)
        val parent = list.parent as ViewGroup
        val index = parent.indexOfChild(list)
        // Detached and attached again, as when the list scrolls away and back: it loads and fills anew.
        parent.removeView(list)
        parent.addView(list, index)
        // The wait ends once the count changes or the first row is a new view; the count must then
        // match, so rows added to the old ones, e.g. 3 becoming 6, fail.
        waitUntil { list.childCount != rows || list.getChildAt(0) !== firstRow }
        assertEquals(rows, list.childCount)
    }

    @Test
    fun refreshedAccountListHoldsTheFirstPageOnce() {
        val dashboard = Dashboard.open()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        val model = AccountsListViewModel(coroutineScope = scope, lifecycleOwner = dashboard, supportPagination = true)
        val sizes = mutableListOf<Int>()
        // Started undispatched, the collector subscribes before loadInitial runs, so the first
        // response is not missed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            model.responses.collect { sizes += it.result.getOrThrow().accountGroup.accounts.size }
        }
        model.loadInitial(false)
        waitUntil { sizes.size == 1 }
        model.syncRefresh()
        waitUntil { sizes.size == 2 }
        scope.cancel()
        // A refresh must hold as many accounts as the first load; a page appended to the old one
        // would make the second size larger.
        assertEquals(sizes[0], sizes[1])
    }
}
