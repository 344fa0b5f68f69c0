package com.lornedor.foundation.shareapp

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Share the app: the screen's button hands the app's link to a share sheet. */
@RunWith(RobolectricTestRunner::class)
class ShareAppTest {

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString().equals(text, ignoreCase = true) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun shareButtonSharesTheLink() {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java,
            Intent(app, FragmentHostActivity::class.java).putExtra("reference", "share_app")).setup().get()
        val label = LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, "share_app_button")
        var button: View? = null
        waitUntil { button = find(host.window.decorView, label); button != null }
        while (!button!!.isClickable) button = button!!.parent as View
        button!!.performClick()

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://www.northwind.example/app", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
