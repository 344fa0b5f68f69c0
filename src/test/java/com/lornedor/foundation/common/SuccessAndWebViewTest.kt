/*
 * Opens the shared success screen and the web-view screen with the extras their callers pass, then
 * checks what each does with them. The success screen's done button must close it with RESULT_OK.
 * The web view must load the given address with the given headers. The loaded URL and headers are
 * read from Robolectric's WebView shadow, not from the network.
 */
package com.lornedor.foundation.common

import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.stubs.session.SignIn
import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.success.ui.SBSSuccessActivity
import com.lornedor.foundation.common.webview.view.SBSWebViewActivity
import com.lornedor.foundation.data.network.entity.common.success.SBSSuccessModel
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The shared success and web-view screens, opened the way their callers open them. */
@RunWith(RobolectricTestRunner::class)
class SuccessAndWebViewTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun successScreenDoneReportsOk() {
        // As MessageActivity opens it after a message went out.
        val intent = Intent(app, SBSSuccessActivity::class.java)
            .putExtra("success_info", SBSSuccessModel(R.raw.T, "send_message_success"))
        // The success model travels under the "success_info" key, which the screen reads to build
        // its content.
        val success = Robolectric.buildActivity(SBSSuccessActivity::class.java, intent).setup().get()
        SignIn.clickText(success, "success_done_button")
        assertTrue(success.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(success).resultCode)
    }

    @Test
    fun webViewLoadsTheGivenPage() {
        val url = "https://www.${StubServers.shared.host}/terms"
        val intent = Intent(app, SBSWebViewActivity::class.java).putExtra(SBSWebViewActivity.getWebDataKey(),
            SBSWebViewActivity.SBSWebViewData(LowCodeController.PACKAGE.BANKING, "terms_title", url, hashMapOf("Accept-Language" to "en")))
        val screen = Robolectric.buildActivity(SBSWebViewActivity::class.java, intent).setup().get()
        var web: WebView? = null
        // The view tree is searched for the WebView on every poll, and the wait ends only once
        // that WebView has recorded a load.
        waitUntil { web = Dashboard.first(screen.window.decorView, WebView::class.java); web != null && shadowOf(web!!).lastLoadedUrl != null }
        assertEquals(url, shadowOf(web!!).lastLoadedUrl)
        // Headers passed in the data must reach the load unchanged; here that is Accept-Language
        // set to "en".
        assertEquals("en", shadowOf(web!!).lastAdditionalHttpHeaders?.get("Accept-Language"))
    }
}
