package com.lornedor.onboarding

import android.app.Activity
import android.os.Looper
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.stubs.server.StubServers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingSignUpTest {

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    private fun dump(v: android.view.View, ind: String) {
        if (v.visibility != android.view.View.VISIBLE) return
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        println(ind + v.javaClass.simpleName + " id=" + id + " " + ((v as? android.widget.TextView)?.text ?: "") + (if (v.hasOnClickListeners()) " [click]" else ""))
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$ind ")
    }

    private fun find(v: android.view.View, text: String): android.view.View? {
        if ((v as? android.widget.TextView)?.text?.toString() == text) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun click(root: android.view.View, text: String) {
        var v: android.view.View? = find(root, text) ?: error("no view with text " + text)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? android.view.View
        println("CLICK " + text + " -> " + v?.javaClass?.simpleName)
        (v ?: find(root, text))!!.performClick()
    }

    @Test
    fun explore() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(Looper.getMainLooper()).idle()
        println("CONFIG " + com.lornedor.foundation.SBSFoundation.lowCodeConfig?.customerOnboardingConfig)
        var intent = ApplicationConfiguration.getInstance().launchIntent!!
        repeat(8) { step ->
            println("STEP $step -> ${intent.component?.className} extras=${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) }}")
            val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            idle(4000)
            println("STEP $step finishing=${c.get().isFinishing} customers=${StubServers.shared.onboarding.customers.values.map { it.workflowCode + ":" + it.completed }}")
            dump(c.get().window.decorView, "")
            if (step == 0) {
                click(c.get().window.decorView, "No"); idle(500)
                click(c.get().window.decorView, "Continue"); idle(4000)
            }
            intent = shadowOf(app).nextStartedActivity ?: return
        }
    }
}
