package com.lornedor.banking.application.branchlocator

import android.app.Activity
import com.google.android.gms.maps.SupportMapFragment
import com.lornedor.banking.application.banking.branchlocator.view.BranchListFragment
import com.lornedor.banking.application.banking.branchlocator.view.BranchLocatorFragment
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.configuration.ExternalConfiguration
import com.lornedor.banking.core.banking.branchlocator.controller.Branch
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lornedor.stubs.session.SignIn

/**
 * The branch locator's list screen, opened as the map screen's "show list" button opens it, with
 * the branches of the app's R.raw.branch_locations: its rows hand the chosen branch back to the map.
 * (The map screen itself needs Google Play services, which the run lacks.)
 */
@RunWith(RobolectricTestRunner::class)
class BranchLocatorTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun listOfTheAppsBranchesHandsTheChosenOneBack() {
        // The map's "show list" button (drawn once the map tiles have loaded) opens this intent.
        val branches = ArrayList(ExternalConfiguration.branchLocator!!.getBranches(app)!!)
        assertEquals(listOf("Head Office", "Bole Branch"), branches.map { it.name })
        val listIntent = RoutingActionIntent.getIntent(app, "branch_locator_list")!!.putExtra("branches_list", branches)
        val list = Robolectric.buildActivity(FragmentHostActivity::class.java, listIntent).setup().get()
        assertTrue(list.supportFragmentManager.fragments.any { it is BranchListFragment })
        waitUntil { SignIn.shown(list, "Head Office") != null }
        assertTrue(SignIn.shown(list, "Bole Branch") != null)

        SignIn.clickText(list, "Bole Branch")
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        val chosen = shadowOf(list).resultIntent.getSerializableExtra("branch_selected") as Branch
        assertEquals("Bole Branch", chosen.name)
    }

    @Test
    fun mapScreenStartsWithItsMap() {
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java,
            RoutingActionIntent.getIntent(app, "branch_locator")).setup().get()
        assertTrue(host.supportFragmentManager.fragments.any { it is BranchLocatorFragment })
        // The screen's map element hosts the maps library's map fragment.
        waitUntil { host.supportFragmentManager.fragments.any { it is SupportMapFragment } }
    }
}
