/*
 * Checks the dashboard a signed-in customer reaches: the bottom bar, home accounts, tab switching,
 * deep links and the home mail icon. The deep-link tests build BankingDeeplinkHandler on a view
 * intent after signing in. They take the intent it starts, launch the dashboard from it and wait
 * for the tab's fragment to become primary. The mail test swaps the customer's inbox for one
 * message under the gateway's lock, and keeps the old list so the @After method can put it back
 * for other tests.
 */
package com.lornedor.banking.application.dashboard

import com.lornedor.stubs.session.SignIn
import android.content.Intent
import android.net.Uri
import com.lornedor.banking.application.banking.account.view.homecard.AccountsHomeCardFragment
import com.lornedor.banking.application.banking.cards.view.CardsListFragment
import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity
import com.lornedor.banking.application.banking.deeplinks.BankingDeeplinkHandler
import com.lornedor.banking.application.banking.payees.view.list.exclude.SelectPayeeFragment
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.stubs.server.FoundationGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The signed-in customer's dashboard: the bottom bar from banking_app_navigation, the home tab
 * with the customer's accounts from the gateway, a tab switch, a deep link routed to its tab, and the
 * home header's mail icon that marks unread secure messages (as its icon key: "markEmailUnread" with unread messages, else "email").
 */
@RunWith(RobolectricTestRunner::class)
class BankingDashboardTest {

    @Test
    fun dashboardShowsTabsHomeAccountsAndSwitchesTab() {
        val dashboard = Dashboard.open()
        // Five bar items, titled in the order asserted next.
        assertEquals(5, Dashboard.bar(dashboard).menu.size())
        val bar = Dashboard.bar(dashboard).menu
        assertEquals(listOf("Home", "Payments", "Cards", "Products", "More"), (0 until bar.size()).map { bar.getItem(it).title.toString() })
        // The primary navigation fragment tells which tab is showing; it is polled because tabs
        // load after the activity starts.
        waitUntil { dashboard.supportFragmentManager.primaryNavigationFragment is AccountsHomeCardFragment }
        // The savings row is found by its IBAN grouped in fours, as the rows show it.
        Dashboard.waitFor(dashboard, Dashboard.shownIban("savings"))
        // The row shows the account's product name (the customer gave it no name of its own).
        Dashboard.waitFor(dashboard, StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "savings" }.productName)

        // Selecting item id 2 switches to the cards tab, whose fragment then becomes primary.
        Dashboard.bar(dashboard).selectedItemId = 2
        waitUntil { dashboard.supportFragmentManager.primaryNavigationFragment is CardsListFragment }
    }

    @Test
    fun cardsDeepLinkOpensTheCardsTab() {
        Dashboard.open()
        Robolectric.buildActivity(BankingDeeplinkHandler::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("app://cards"))).setup()
        val home = SignIn.nextStarted()
        assertEquals(BankingDashboardActivity::class.java.name, home.component?.className)
        val dashboard = Dashboard.start(BankingDashboardActivity::class.java, home)
        waitUntil { dashboard.supportFragmentManager.primaryNavigationFragment is CardsListFragment }
        // Once the link has been routed, the application configuration must no longer hold a deep
        // link.
        assertEquals(null, ApplicationConfiguration.getInstance().deepLink)
    }

    @Test
    fun paymentPathDeepLinkOpensThePaymentsTab() {
        Dashboard.open()
        Robolectric.buildActivity(BankingDeeplinkHandler::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("app://app/payment"))).setup()
        val dashboard = Dashboard.start(BankingDashboardActivity::class.java, SignIn.nextStarted())
        // The payment path must make the payee selection the primary fragment.
        waitUntil { dashboard.supportFragmentManager.primaryNavigationFragment is SelectPayeeFragment }
    }

    /**
     * The shared gateway, and the inbox the mail test replaced; it stays null when no test
     * replaced it.
     */
    private val gateway = StubServers.shared.gateway
    private var savedInbox: MutableList<FoundationGateway.Message>? = null

    @After
    fun restoreInbox() {
        // Restores under the same lock the test used, and only when a list was saved.
        synchronized(gateway) { savedInbox?.let { gateway.messages["C-1001"] = it } }
    }

    @Test
    fun homeMailIconMarksUnreadMessagesAndOpensTheInbox() {
        // The message starts with its read time set, so the first dashboard shows the plain email
        // icon.
        val message = FoundationGateway.Message("msg-badge", "general", "thr-badge", "Statement ready", false,
            FoundationGateway.now(), FoundationGateway.now(), emptyList())
        synchronized(gateway) {
            savedInbox = gateway.messages["C-1001"]
            gateway.messages["C-1001"] = CopyOnWriteArrayList(listOf(message))
        }
        val read = Dashboard.mailAction(Dashboard.open())
        // Both the item and its action view carry the icon key as content description.
        assertEquals("email", read.contentDescription)
        assertEquals("email", read.actionView!!.contentDescription)

        // Clearing readAt makes the message unread; the dashboard is reopened so it fetches the
        // inbox again.
        message.readAt = null
        val unread = Dashboard.mailAction(Dashboard.reopen())
        assertEquals("markEmailUnread", unread.actionView!!.contentDescription)
        // Drops the intents started so far, as tap does before a tap, so nextStarted yields the
        // inbox's intent.
        SignIn.dropStarted()
        unread.actionView!!.performClick()
        val inbox = SignIn.nextStarted()
        assertEquals(FragmentHostActivity::class.java.name, inbox.component?.className)
        // The inbox is a fragment host chosen by its reference extra.
        assertEquals("message_inbox", inbox.getStringExtra("reference"))
    }
}
