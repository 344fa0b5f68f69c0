/*
 * Opens the home screen and the current account's details for the signed-in customer and reads the
 * text of the custom elements. On home, clicking the domestic transfer entry must start a screen
 * with its payment type id, and the water biller must open the provider list.
 */
package com.lornedor.dbs.app.custom

import com.lornedor.stubs.session.SignIn
import androidx.viewpager2.widget.ViewPager2
import com.anbesabank.anbesaplus.R
import com.lornedor.stubs.session.texts
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.dbs.app.custom.banners.MarketingCarouselView
import com.lornedor.dbs.app.custom.billpayment.view.SelectWaterBillProviderActivity
import com.lornedor.dbs.app.custom.transferlist.TransferListWidget
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's custom low-code elements on the screens that show them, for a signed-in customer: on
 * home the banners, the transfer list from the gateway's payment types and the billers; on the
 * account details the extra data of the account.
 */
@RunWith(RobolectricTestRunner::class)
class SBankCustomViewFactoryTest {

    @Test
    fun homeShowsBannersTransfersAndBillers() {
        val home = Dashboard.open()
        // Blocks until a view with that text appears; the same view is clicked further down.
        val transfers = Dashboard.waitFor(home, "To another account")
        assertTrue(Dashboard.first(home.window.decorView, TransferListWidget::class.java)!!.texts().contains("Instant payment to an account number"))
        assertNotNull(Dashboard.first(home.window.decorView, MarketingCarouselView::class.java)!!.findViewById<ViewPager2>(R.id.viewPager))

        SignIn.click(transfers)
        // The id of the gateway's payment type travels as an extra meant for a payment without a
        // beneficiary.
        assertEquals("pt-domestic", SignIn.nextStarted().getStringExtra("key_payment_type_id_without_beneficiary"))
        assertEquals(SelectWaterBillProviderActivity::class.java.name, Dashboard.tap(home, "bill_payment_water").component?.className)
    }

    @Test
    fun accountDetailsShowTheAccountsExtraData() {
        val screen = Dashboard.accountDetails("current")
        val account = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "current" }
        // The label keys appear first, and the values load afterwards, so the second wait also
        // covers the account number and IBAN.
        Dashboard.waitFor(screen, "account.iban")
        waitUntil { screen.window.decorView.texts().containsAll(listOf("account.account_no", account.accountNo, account.iban)) }
    }
}
