package com.lornedor.dbs.app.custom

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.anbesabank.anbesaplus.R
import com.google.gson.Gson
import com.lornedor.banking.application.branchlocator.texts
import com.lornedor.dbs.app.custom.accountcarousel.AccountCarouselWidget
import com.lornedor.dbs.app.custom.demoui.DemoActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The "account-carousel" low-code element, as a low-code screen builds it for a signed-in customer:
 * one card per account the gateway holds for the customer (name, number, balance from the
 * element's mapping), a dot per card, and the eye icon masking the numbers of every card.
 */
@RunWith(RobolectricTestRunner::class)
class AccountCarouselTest {

    private class Details(override val details: Map<String, Any> = emptyMap()) : ViewModelFactory.ScreenDataProvider, ScreenDetailsProvider

    @Test
    fun carouselShowsTheCustomersAccounts() {
        SignIn.signIn()
        val screen = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        val field = { v: String -> """{"type":"api_field","value":"accounts.accounts.$v"}""" }
        val dto = Gson().fromJson("""{"type":"account-carousel","identifier":"accounts","props":{
            "title_label":{"text":"My accounts"},"view_all_label":{"text":"View all"}},
            "mappings":[{"type":"default","fields":[${field("product_name")},${field("account_no")},${field("balance")}]}]}""",
            SBSDesignElementDTO::class.java)
        val carousel = SBSFoundationViewModelFactory(screen, Details(), LowCodeController.PACKAGE.BANKING).createViews(listOf(dto)).single()
        screen.setContentView(carousel)
        assertTrue(carousel is AccountCarouselWidget)

        val accounts = StubServers.shared.banking.accounts.filter { it.customerId == "C-1001" }
        val pager = (carousel as ViewGroup).getChildAt(1) as ViewPager2
        val dots = carousel.getChildAt(2) as ViewGroup
        waitUntil { pager.adapter!!.itemCount == accounts.size && carousel.texts().contains(accounts[0].accountNo) }
        assertEquals(accounts.size, dots.childCount)
        assertTrue(carousel.texts().containsAll(listOf("My accounts", "View all", accounts[0].productName)))

        // The eye icon masks every card's number (last four digits kept) until tapped again.
        val list = pager.getChildAt(0) as RecyclerView
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgVisibility).performClick()
        waitUntil { carousel.texts().contains("******" + accounts[0].accountNo.takeLast(4)) }
        pager.setCurrentItem(1, false)
        waitUntil { list.findViewHolderForAdapterPosition(1)?.itemView?.texts()?.contains("******" + accounts[1].accountNo.takeLast(4)) == true }
    }
}
