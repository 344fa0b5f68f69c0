package com.lornedor.dbs.app.custom

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.anbesabank.anbesaplus.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.stubs.session.texts
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.dbs.app.custom.accountcarousel.AccountCarouselWidget
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The home screen's account carousel for a signed-in customer: one card per account the gateway
 * holds for the customer (name, number, balance from the element's mapping), a dot per card, and
 * the eye icon masking the numbers of every card.
 */
@RunWith(RobolectricTestRunner::class)
class AccountCarouselTest {

    @Test
    fun carouselShowsTheCustomersAccounts() {
        val home = Dashboard.open()
        var carousel: AccountCarouselWidget? = null
        waitUntil { Dashboard.first(home.window.decorView, AccountCarouselWidget::class.java).also { carousel = it } != null }
        val accounts = StubServers.shared.banking.accounts.filter { it.customerId == "C-1001" }
        val pager = carousel!!.getChildAt(1) as ViewPager2
        val dots = carousel!!.getChildAt(2) as ViewGroup
        waitUntil { pager.adapter!!.itemCount == accounts.size && carousel!!.texts().contains(accounts[0].accountNo) }
        assertEquals(accounts.size, dots.childCount)
        assertTrue(carousel!!.texts().containsAll(listOf(BankingLowcodeHelper.localizeText("home_account_carousel_title"),
            BankingLowcodeHelper.localizeText("home_accounts_view_all"), accounts[0].productName)))

        // The eye icon masks every card's number (last four digits kept) until tapped again.
        val list = pager.getChildAt(0) as RecyclerView
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgVisibility).performClick()
        waitUntil { carousel!!.texts().contains("******" + accounts[0].accountNo.takeLast(4)) }
        pager.setCurrentItem(1, false)
        waitUntil { list.findViewHolderForAdapterPosition(1)?.itemView?.texts()?.contains("******" + accounts[1].accountNo.takeLast(4)) == true }
    }
}
