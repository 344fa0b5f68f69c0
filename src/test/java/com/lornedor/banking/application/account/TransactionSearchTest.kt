package com.lornedor.banking.application.account

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The account's search field opens the transaction search (SearchTransactionFragment); a search text or a filter narrows the list. */
@RunWith(RobolectricTestRunner::class)
class TransactionSearchTest {

    @Test
    fun searchTextNarrowsTheTransactions() {
        val screen = openSearch()
        SignIn.editTexts(screen.window.decorView).first().setText("grocery")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil { Dashboard.find(screen.window.decorView, "Example Employer") == null }
        Dashboard.waitFor(screen, "Corner Market")
    }

    @Test
    fun incomingFilterKeepsOnlyCredits() {
        val screen = openSearch()
        Dashboard.click(Dashboard.waitFor(screen, "transactions_filter_in_out"))
        waitUntil { SignIn.shown(screen, "transaction_filter_inout_incoming") != null }
        SignIn.clickText(screen, "transaction_filter_inout_incoming")
        SignIn.clickText(screen, "transaction_filter_apply")
        waitUntil { Dashboard.find(screen.window.decorView, "Corner Market") == null }
        Dashboard.waitFor(screen, "Example Employer")
    }

    private fun openSearch(): FragmentHostActivity {
        val dashboard = Dashboard.open()
        Dashboard.click(Dashboard.waitFor(dashboard, Dashboard.shownIban("current")))
        val details = Dashboard.start(FragmentHostActivity::class.java, Dashboard.nextStarted())
        Dashboard.waitFor(details, "Corner Market")
        val field = SignIn.editTexts(details.window.decorView).first()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            field.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, 1f, 1f, 0))
        }
        val search = Dashboard.nextStarted()
        assertEquals("transactions_search", search.getStringExtra("reference"))
        val screen = Dashboard.start(FragmentHostActivity::class.java, search)
        Dashboard.waitFor(screen, "Corner Market")
        Dashboard.waitFor(screen, "Example Employer")
        return screen
    }
}
