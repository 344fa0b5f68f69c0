/*
 * Starts the more-info screen with a consent's name and HTML description as intent extras. It then
 * checks that the hosted fragment shows the name and that its WebView loaded the description.
 */
package com.lornedor.foundation.consentmanagement

import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.stubs.session.SignIn
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.lornedor.foundation.consentmanagement.ui.ConsentMoreInfoActivity
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A consent's "more info": its name and its text, as the consent list hands them over. */
@RunWith(RobolectricTestRunner::class)
class ConsentMoreInfoTest {

    @Test
    fun moreInfoShowsNameAndText() {
        // The extra keys must match the ones the activity reads. The description is HTML, so it is
        // checked as loaded web data, not as view text.
        val intent = Intent(RuntimeEnvironment.getApplication(), ConsentMoreInfoActivity::class.java)
            .putExtra("extra_consent_name_data", "Marketing messages")
            .putExtra("extra_consent_description_data", "<p>Offers by message</p>")
        val screen = Robolectric.buildActivity(ConsentMoreInfoActivity::class.java, intent).setup().get()
        var root: View? = null
        // The content sits in a fragment tagged with the activity's class name, so the test waits
        // until that fragment has a view before searching it.
        waitUntil { root = screen.supportFragmentManager.findFragmentByTag("ConsentMoreInfoActivity")?.view; root != null }
        waitUntil { SignIn.findText(root!!, "Marketing messages") != null }
        val web = Dashboard.first(root!!, WebView::class.java)!!
        // The shadow keeps the exact string the WebView last loaded, so the HTML is compared as
        // passed, tags included.
        assertEquals("<p>Offers by message</p>", shadowOf(web).lastLoadData.data)
    }
}
