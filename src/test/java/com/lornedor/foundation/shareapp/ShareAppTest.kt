package com.lornedor.foundation.shareapp

import com.lornedor.stubs.session.SignIn
import android.content.Intent
import com.lornedor.banking.application.dashboard.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Share the app (from the dashboard's "More"): the screen's button hands the app's link to a share sheet. */
@RunWith(RobolectricTestRunner::class)
class ShareAppTest {

    @Test
    fun shareButtonSharesTheLink() {
        val host = Dashboard.more("navigation_share_app")
        SignIn.clickText(host, "share_app_button")

        val chooser = SignIn.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://www.northwind.example/app", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
