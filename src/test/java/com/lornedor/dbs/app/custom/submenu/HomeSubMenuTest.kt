package com.lornedor.dbs.app.custom.submenu

import android.content.Intent
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.view.PayBillActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The home screen's sub-menus (airtime, wallet, loan; the QR menu in the QR tests), opened by their
 * entries on the home screen: each item opens its screen.
 */
@RunWith(RobolectricTestRunner::class)
class HomeSubMenuTest {

    @Test
    fun menuItemsOpenTheirScreens() {
        val home = Dashboard.open()
        // The sub-menu that the home entry labelled with the text key opens.
        fun menu(key: String) = Dashboard.start(HomeSubMenuActivity::class.java, Dashboard.tap(home, key))
        val airtime = Dashboard.tap(menu("home_airtime_title"), "airtime_operator_first_title")
        assertEquals(PayBillActivity::class.java.name, airtime.component?.className)
        assertEquals("bill_payment_airtime_ethio_telecom", airtime.getParcelableExtra("biller", Biller::class.java)?.name)

        val wallet = menu("home_wallet_title")
        assertEquals("mpesa_wallet_transfer", Dashboard.tap(wallet, "wallet_transfer_title").getStringExtra("key_payment_type_id_without_beneficiary"))
        assertEquals("mpesa_trust_transfer", Dashboard.tap(wallet, "wallet_trust_transfer_title").getStringExtra("key_payment_type_id_without_beneficiary"))

        val loan = Dashboard.tap(menu("home_loan_title"), "loan_apply_title")
        assertEquals(Intent.ACTION_VIEW, loan.action)
        assertEquals("https://services.samplelender.example/alegnta-loan", loan.dataString)
    }
}
