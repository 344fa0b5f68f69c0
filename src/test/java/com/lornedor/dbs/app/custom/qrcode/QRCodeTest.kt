/*
 * Drives the QR screens end to end against the shared stub servers, reading what each screen
 * produces through its view model's qrStringView and the intents it starts. Each test reaches
 * QRCodeDisplayActivity through Dashboard taps, either from the home QR menu or from an account's
 * details, then waits on the LiveData because codes arrive asynchronously. The generated string is
 * checked for the account number and a CRC16 trailer, then regenerated with an amount and shared
 * as an image. The pager tests check that replacing pages and swiping during a request keep each
 * page tied to its own account's code.
 */
package com.lornedor.dbs.app.custom.qrcode

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.anbesabank.anbesaplus.R
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.dbs.app.custom.qrcode.generator.api.qr.QRStringResponse
import com.lornedor.dbs.app.custom.qrcode.generator.qrcodepageradapter.QRCodeListItem
import com.lornedor.dbs.app.custom.qrcode.generator.qrcodepageradapter.QRPagerAdapter
import com.lornedor.dbs.app.custom.qrcode.generator.ui.QRCodeAmountActivity
import com.lornedor.dbs.app.custom.qrcode.generator.ui.QRCodeDisplayActivity
import com.lornedor.dbs.app.custom.qrcode.generator.viewmodel.QRCodeDisplayViewModel
import com.lornedor.dbs.app.custom.submenu.HomeSubMenuActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.texts
import com.lornedor.stubs.waitUntil
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * QR codes for a signed-in customer: from the home screen's QR menu the merchant QR of the first
 * account, with an amount, shared as an image; from an account's details the QR of that account.
 */
@RunWith(RobolectricTestRunner::class)
class QRCodeTest {

    private val app = RuntimeEnvironment.getApplication()
    private val stubs = StubServers.shared

    @Test
    fun displayRequestAmountAndShare() {
        // The home QR entry opens the sub-menu, and its generate entry opens the display screen;
        // without an account argument the code is for the customer's first account.
        val menu = Dashboard.start(HomeSubMenuActivity::class.java, Dashboard.tap(Dashboard.open(), "home_qr_title"))
        val display = Dashboard.start(QRCodeDisplayActivity::class.java, Dashboard.tap(menu, "qr_generate_title"))
        val qr = ViewModelProvider(display)[QRCodeDisplayViewModel::class.java].qrStringView
        fun qrString() = (qr.value?.data as? QRStringResponse)?.qrString
        // Polls until the view model holds a QRStringResponse; the LiveData can briefly hold a
        // Resource without data.
        waitUntil { qrString() != null }
        val account = stubs.banking.accounts.first { it.customerId == "C-1001" }
        val plain = qrString()!!
        assertTrue(plain, plain.contains(account.accountNo) && !plain.contains("5406"))
        // The last four characters must equal crc16 of everything before them, so any change to
        // the body has to recompute the trailer.
        assertEquals(stubs.outside.crc16(plain.dropLast(4)), plain.takeLast(4))

        // Drains the activities started so far, so that the next read returns the one started by
        // the request-amount click.
        while (shadowOf(display).nextStartedActivityForResult != null) Unit // screens started so far
        display.findViewById<View>(R.id.llRequestAmount).performClick()
        val amountRequest = shadowOf(display).nextStartedActivityForResult
        assertEquals(QRCodeAmountActivity::class.java.name, amountRequest.intent.component?.className)
        // Feeds back a result as if QRCodeAmountActivity returned 250.0 under "amount_input",
        // which makes the screen request a new code.
        shadowOf(display).receiveResult(amountRequest.intent, Activity.RESULT_OK, Intent().putExtra("amount_input", 250.0))
        // Any new string counts, so the check on the next line is what ties the change to the
        // amount.
        waitUntil { qrString() != plain }
        assertTrue(qrString()!!.contains("5405250.0"))

        display.findViewById<View>(R.id.btnShare).performClick()
        // The started intent carries the actual share intent in EXTRA_INTENT, so the type and
        // extras are read from that inner intent.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/*", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(account.accountNo))
        // Reads the shared image back through the content resolver; more than 100 bytes shows that
        // a real file was written behind the Uri.
        val image = app.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.use { it.readBytes() }
        assertTrue(image.size > 100)
    }

    @Test
    fun accountDetailsShowTheQrOfTheirAccount() {
        // Opening the QR from the savings account's details must pass that account to the display
        // screen.
        val display = Dashboard.start(QRCodeDisplayActivity::class.java, Dashboard.tap(Dashboard.accountDetails("savings"), "account_details_qr_code"))
        val qr = ViewModelProvider(display)[QRCodeDisplayViewModel::class.java].qrStringView
        val savings = stubs.banking.accounts.first { it.customerId == "C-1001" && it.productType == "savings" }
        // Passes only when the code names the savings account, not merely the customer's first
        // account.
        waitUntil { (qr.value?.data as? QRStringResponse)?.qrString?.contains(savings.accountNo) == true }
    }

    private fun display() = Dashboard.start(QRCodeDisplayActivity::class.java,
        Dashboard.tap(Dashboard.start(HomeSubMenuActivity::class.java, Dashboard.tap(Dashboard.open(), "home_qr_title")), "qr_generate_title"))

    /**
     * Re-measures with EXACTLY at the current size and lays out at the current bounds, so the
     * pager's items are bound again after a change without the view resizing.
     */
    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY))
        view.layout(view.left, view.top, view.right, view.bottom)
    }

    @Test
    fun pagesSetAgainReplaceTheShownOnes() {
        val display = display()
        val pager = display.findViewById<ViewPager2>(R.id.qrCodeViewPager)
        // Needs more than one page so that page 1 exists, and a first code so that the initial
        // request is settled.
        waitUntil { (pager.adapter?.itemCount ?: 0) > 1 && ViewModelProvider(display)[QRCodeDisplayViewModel::class.java].qrStringView.value != null }
        // Leaving page 1 selected means replacing the list with a single item must bring the
        // selection back into range.
        pager.setCurrentItem(1, false)
        layOut(pager)
        (pager.adapter as QRPagerAdapter).setItems(arrayListOf(QRCodeListItem(null, "1000099999", "Abebe", "ETB", null, null)))
        layOut(pager)
        // The tab indicator must follow the new page count of one.
        assertEquals(1, display.findViewById<TabLayout>(R.id.vp_indicator).tabCount)
        assertTrue(pager.texts().toString(), pager.texts().contains("Abebe - 1000099999"))
    }

    @Test
    fun eachPageKeepsTheQrOfItsAccountWhenSwipedOnDuringARequest() {
        val display = display()
        val pager = display.findViewById<ViewPager2>(R.id.qrCodeViewPager)
        val qr = ViewModelProvider(display)[QRCodeDisplayViewModel::class.java].qrStringView
        waitUntil { (pager.adapter?.itemCount ?: 0) > 1 && qr.value != null }
        // Lets pending main-thread work run for a second so that the first page's request is done
        // before swiping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val first = qr.value
        // The second page's code is still on its way when the customer swipes back to the first page.
        pager.setCurrentItem(1, false)
        // Swiping back before the second page's response lands is the race under test.
        pager.setCurrentItem(0, false)
        // Uses an identity comparison, so any newly posted value ends the wait, even one equal to
        // the previous.
        waitUntil { qr.value !== first }
        // Reads the screen's private page list by reflection, since each page's qrString is kept
        // only there.
        val items = QRCodeDisplayActivity::class.java.getDeclaredField("qrListItems").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val pages = (items.get(display) as List<QRCodeListItem>).take(2)
        // A response that landed on the wrong page would put another account's number in this
        // page's qrString.
        pages.forEach { assertTrue("${it.accountNumber}: ${it.qrString}", it.qrString?.contains(it.accountNumber) == true) }
    }
}
