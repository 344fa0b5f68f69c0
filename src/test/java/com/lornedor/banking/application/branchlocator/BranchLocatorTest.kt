/*
 * Walks the branch locator end to end. The More tab opens the map's host, the show-list button's
 * intent is started by hand as a list host, and the picked branch's result is handed back to the
 * map. Robolectric does not pass results between these activities on its own, so the test forwards
 * the list's result code and intent through the map's shadow. The test then taps the address
 * flyout's directions and checks the intent that tap starts.
 */
package com.lornedor.banking.application.branchlocator

import android.app.Activity
import android.content.Intent
import com.lornedor.banking.application.banking.branchlocator.view.BranchListFragment
import com.lornedor.banking.application.banking.branchlocator.view.BranchLocatorFragment
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.lornedor.stubs.session.SignIn

/**
 * The branch locator from the More menu's row, with the branches of the app's R.raw.branch_locations: its map's
 * "show list" button lists them, the chosen one comes back to the map with its address flyout and directions.
 */
@RunWith(RobolectricTestRunner::class)
class BranchLocatorTest {

    @Test
    fun moreRowListsTheBranchesAndDirectsToTheChosenOne() {
        // Signs in, switches to the More tab and taps the locator row, returning the map's host
        // activity.
        val map = Dashboard.more("navigation_branch_locator")
        assertTrue(map.supportFragmentManager.fragments.any { it is BranchLocatorFragment })
        val listIntent = Dashboard.tap(map, "branch_locator_show_list")
        // The list runs in its own host, built from the intent the map started.
        val list = Robolectric.buildActivity(FragmentHostActivity::class.java, listIntent).setup().get()
        assertTrue(list.supportFragmentManager.fragments.any { it is BranchListFragment })
        // Polls until the branches from the raw resource are listed.
        waitUntil { SignIn.shown(list, "Head Office") != null }
        SignIn.clickText(list, "Bole Branch")
        // Picking a branch must finish the list with RESULT_OK before its result is forwarded.
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        shadowOf(map).receiveResult(listIntent, shadowOf(list).resultCode, shadowOf(list).resultIntent)

        SignIn.dropStarted()
        waitUntil { SignIn.shown(map, "Bole Branch") != null }
        // The flyout's directions entry is only reachable once the chosen branch shows on the map.
        SignIn.clickText(map, "branch_locator_address_directions")
        val directions = SignIn.nextStarted()
        // Expects a view intent with a navigation query and an explicit package, so the system
        // resolves it only within that package.
        assertEquals(Intent.ACTION_VIEW, directions.action)
        assertEquals("google.navigation:q=8.996,38.789", directions.data.toString())
        assertEquals("com.google.android.apps.maps", directions.`package`)
    }
}
