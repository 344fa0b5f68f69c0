package com.lornedor.dbs.app.custom

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.lornedor.banking.application.branchlocator.texts
import com.lornedor.dbs.app.custom.banners.MarketingCarouselView
import com.lornedor.dbs.app.custom.billpayment.view.SelectWaterBillProviderActivity
import com.lornedor.dbs.app.custom.demoui.DemoActivity
import com.lornedor.dbs.app.custom.transferlist.TransferListWidget
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's custom low-code elements, built by the foundation's view factory as a low-code screen
 * builds them, for a signed-in customer: the transfer list from the gateway's accounts and payment types.
 */
@RunWith(RobolectricTestRunner::class)
class SBankCustomViewFactoryTest {

    private val app = RuntimeEnvironment.getApplication()

    private class Details(override val details: Map<String, Any>) : ViewModelFactory.ScreenDataProvider, ScreenDetailsProvider

    private fun dto(type: String, props: String = "{}") =
        Gson().fromJson("""{"type":"$type","identifier":"$type","props":$props}""", SBSDesignElementDTO::class.java)

    @Test
    fun customElementsRender() {
        SignIn.signIn()
        val screen = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        // A scrolling column, as a low-code screen lays its elements out (lists get their full height).
        val root = LinearLayout(screen).apply { orientation = LinearLayout.VERTICAL }
        screen.setContentView(ScrollView(screen).apply { addView(root) })
        val factory = SBSFoundationViewModelFactory(screen, Details(mapOf("payment.reference_id" to "rcpt-1", "note" to "paid")),
            LowCodeController.PACKAGE.BANKING)
        val views = factory.createViews(listOf(dto("extra-data"), dto("banners", """{"android_height":120}"""),
            dto("bill-payment-billers"), dto("transaction-receipt-button", """{"text":"Share","action":"share-transaction-receipt"}"""),
            dto("no-such-element")))
        views.forEach { root.addView(it) }
        assertEquals(4, views.size)

        assertTrue(views[0].texts().containsAll(listOf("payment.reference_id", "rcpt-1", "note", "paid")))
        assertNotNull((views[1] as MarketingCarouselView).findViewById<ViewPager2>(com.anbesabank.anbesaplus.R.id.viewPager))
        val transfers = factory.createViews(listOf(dto("transfer-list",
            """{"categories":[{"title":"Transfers","paymentTypes":[{"code":"domestic_transfer","showDescription":true}]}]}"""))).single()
        root.addView(transfers)
        waitUntil { transfers.texts().contains("To another account") }
        assertTrue(transfers is TransferListWidget)
        waitUntil { (views[3] as ViewGroup).childCount == 1 }
        assertEquals(View.VISIBLE, views[3].visibility)

        val waterText = LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.BANKING, "bill_payment_water")
        try { waitUntil { SignIn.findText(views[2], waterText) != null } } catch (e: IllegalStateException) { error("no $waterText in ${views[2].texts()}") }
        var water: View? = SignIn.findText(views[2], waterText)
        while (water != null && !water.isClickable) water = water.parent as? View
        water!!.performClick()
        assertEquals(SelectWaterBillProviderActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
