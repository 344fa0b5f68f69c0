package com.lornedor.banking.application.dashboard

import android.content.Intent
import android.net.Uri
import com.lornedor.banking.application.banking.account.view.homecard.AccountsHomeCardFragment
import com.lornedor.banking.application.banking.cards.view.CardsListFragment
import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity
import com.lornedor.banking.application.banking.deeplinks.BankingDeeplinkHandler
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The signed-in customer's dashboard: the bottom bar from banking_app_navigation, the home tab
 * with the customer's accounts from the gateway, a tab switch, and a deep link routed to its tab.
 */
@RunWith(RobolectricTestRunner::class)
class BankingDashboardTest {

    @Test
    fun dashboardShowsTabsHomeAccountsAndSwitchesTab() {
        val dashboard = Dashboard.open()
        assertEquals(5, Dashboard.bar(dashboard).menu.size())
        waitUntil { dashboard.supportFragmentManager.primaryNavigationFragment is AccountsHomeCardFragment }
        Dashboard.waitFor(dashboard, Dashboard.shownIban("savings"))

        Dashboard.bar(dashboard).selectedItemId = 2
        waitUntil { dashboard.supportFragmentManager.primaryNavigationFragment is CardsListFragment }
    }

    @Test
    fun cardsDeepLinkOpensTheCardsTab() {
        Dashboard.open()
        Robolectric.buildActivity(BankingDeeplinkHandler::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("app://cards"))).setup()
        val home = Dashboard.nextStarted()
        assertEquals(BankingDashboardActivity::class.java.name, home.component?.className)
        val dashboard = Dashboard.start(BankingDashboardActivity::class.java, home)
        waitUntil { dashboard.supportFragmentManager.primaryNavigationFragment is CardsListFragment }
        assertEquals(null, ApplicationConfiguration.getInstance().deepLink)
    }
}
