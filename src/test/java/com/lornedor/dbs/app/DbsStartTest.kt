/*
 * Starts the whole app under Robolectric and checks its start-up wiring: the application's set-up,
 * every registered Koin definition, the launcher flow from tour to landing page, and the
 * NetworkMonitor's connectivity callback. Creating the application and draining the main looper
 * lets posted start-up work finish before anything is read. The tour test depends on order: the
 * first TourActivity is left through its skip button, and the second one, built in the same
 * application, finishes straight into the landing page.
 */
package com.lornedor.dbs.app

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.anbesabank.anbesaplus.R
import com.lornedor.dbs.app.configuration.CustomerWorkflowConfiguration
import com.lornedor.dbs.app.custom.tour.ui.TourActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.NetworkMonitor
import com.lornedor.foundation.landingpage.view.LandingPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.koin.core.context.GlobalContext

/**
 * The program's start: DBSCXApplication initialises every module and, once the remote config
 * answers from its in-app defaults, sets up onboarding; the launcher shows the tour on the first
 * run and goes straight to the landing page afterwards.
 */
@RunWith(RobolectricTestRunner::class)
class DbsStartTest {

    @Test
    fun applicationStartsAndSetsUpOnboarding() {
        RuntimeEnvironment.getApplication()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("retail_onboarding", CustomerWorkflowConfiguration.workflowCode)
        assertNotNull(ApplicationConfiguration.getInstance().launchIntent)

        // Every Koin definition that foundation, banking and the app register resolves.
        val koin = GlobalContext.get()
        // Walks Koin's internal instance registry, which needs the opt-in; distinct drops a
        // definition registered under several keys, and each one is resolved by its primary type
        // and qualifier, with any exception counted as unresolved.
        @OptIn(org.koin.core.annotation.KoinInternalApi::class)
        val unresolved = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct().filter { definition ->
            runCatching { koin.get<Any>(definition.primaryType, definition.qualifier) }.isFailure
        }.map { it.primaryType.simpleName }
        // Comparing against an empty list of simple names makes a failure print which types could
        // not be built.
        assertEquals(emptyList<String>(), unresolved)
    }

    @Test
    fun tourThenLandingThenStraightOn() {
        val tour = Robolectric.buildActivity(TourActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, tour.findViewById<ViewPager2>(R.id.viewPager).adapter?.itemCount)

        tour.findViewById<View>(R.id.imgSkip).performClick()
        val app = RuntimeEnvironment.getApplication()
        // Robolectric records started intents instead of launching them, so the skip must leave a
        // recorded intent for LandingPageActivity and finish the tour.
        assertEquals(LandingPageActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(tour.isFinishing)

        // The application and its stored state carry over from the first tour, so this second tour
        // must start the landing page and finish during setup alone, without any click.
        val again = Robolectric.buildActivity(TourActivity::class.java).setup().get()
        assertEquals(LandingPageActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun aNetworkLostOnTheSystemThreadReachesTheMonitor() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The monitor's callback is picked from those registered with the ConnectivityManager by
        // class-name prefix, which also matches a nested or anonymous class of NetworkMonitor;
        // single requires exactly one match.
        val callback = shadowOf(manager).networkCallbacks.single { it.javaClass.name.startsWith(NetworkMonitor::class.java.name) }
        var failure: Throwable? = null
        // onLost is called from a new thread, because the system calls these callbacks off the
        // main thread; any exception is kept and checked after join, since a throw on that thread
        // would not fail the test by itself.
        Thread { runCatching { callback.onLost(manager.activeNetwork!!) }.onFailure { failure = it } }.apply { start(); join() }
        // Idling lets any update the callback posted to the main thread reach the monitor before
        // its value is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(failure)
        assertEquals(false, NetworkMonitor.instance.value)
    }

    @Test
    fun losingANetworkNotInUseKeepsTheMonitorOnline() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The lost network is a new one made here, not the active network, so losing it must leave
        // the monitor's value true.
        shadowOf(manager).networkCallbacks.single { it.javaClass.name.startsWith(NetworkMonitor::class.java.name) }
            .onLost(ShadowNetwork.newInstance(1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, NetworkMonitor.instance.value)
    }
}
