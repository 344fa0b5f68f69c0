package com.lornedor.foundation.consentmanagement

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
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

    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    @Test
    fun moreInfoShowsNameAndText() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ConsentMoreInfoActivity::class.java)
            .putExtra("extra_consent_name_data", "Marketing messages")
            .putExtra("extra_consent_description_data", "<p>Offers by message</p>")
        val screen = Robolectric.buildActivity(ConsentMoreInfoActivity::class.java, intent).setup().get()
        var root: View? = null
        waitUntil { root = screen.supportFragmentManager.findFragmentByTag("ConsentMoreInfoActivity")?.view; root != null }
        waitUntil { find(root!!) { it is TextView && it.text.toString() == "Marketing messages" } != null }
        val web = find(root!!) { it is WebView } as WebView
        assertEquals("<p>Offers by message</p>", shadowOf(web).lastLoadData.data)
    }
}
