/*
 * Drives the account's transaction search under Robolectric against the shared stub banking
 * server. Each test opens the search through openSearch, which taps the details' search field,
 * checks the started intent's reference, starts the host and lets repeated list loads settle. The
 * test then narrows the list by typed text or by one filter overlay, and waits until one known
 * transaction leaves the list while another stays. Labels are tapped by their banking text key,
 * and the view tree is polled rather than checked at once, because the list answers
 * asynchronously.
 */
package com.lornedor.banking.application.account

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.stubs.session.texts
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper.localizeText

/** The account's search field opens the transaction search (SearchTransactionFragment); a search text or a filter (in/out, amount, date, types) narrows the list. */
@RunWith(RobolectricTestRunner::class)
class TransactionSearchTest {

    @Test
    fun searchTextNarrowsTheTransactions() {
        val screen = openSearch()
        // The first edit text of the search screen is taken as its query field.
        SignIn.editTexts(screen.window.decorView).first().setText("grocery")
        // Advances the main looper's clock by two seconds, so delayed work posted for the typed
        // text runs before the polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Waits for the credit to leave the list first; on timeout the failure lists every shown
        // text, which separates a stale list from a wrong match.
        runCatching { waitUntil { Dashboard.find(screen.window.decorView, "Example Employer") == null } }
            .onFailure { throw AssertionError("still listed: " + screen.window.decorView.texts()) }
        // The matching debit must still be shown, so an empty result cannot pass.
        Dashboard.waitFor(screen, "Corner Market")
    }

    @Test
    fun incomingFilterKeepsOnlyCredits() {
        val screen = openSearch()
        // Picks the incoming option of the in/out overlay; the debit must vanish and the credit
        // remain.
        applyFilter(screen, "transactions_filter_in_out", "transaction_filter_inout_incoming")
        assertFiltered(screen, gone = "Corner Market", kept = "Example Employer")
    }

    @Test
    fun amountFilterKeepsTransactionsWithinTheRange() {
        val screen = openSearch()
        SignIn.clickText(screen, "transactions_filter_amount")
        // The amount overlay is a dialog, so its fields are looked up among shown dialogs rather
        // than in the screen, polled until both exist.
        waitUntil { overlayEditTexts().size >= 2 }
        // Destructuring takes the first two fields as minimum and maximum, in the order the
        // dialog's tree yields them.
        val (min, max) = overlayEditTexts()
        // With bounds 1000 and 10000 the credit is expected to stay and the debit to drop, as the
        // assertion below checks.
        min.setText("1000")
        max.setText("10000")
        SignIn.clickText(screen, "transaction_filter_apply")
        assertFiltered(screen, gone = "Corner Market", kept = "Example Employer")
    }

    @Test
    fun dateFilterKeepsTheLastSevenDays() {
        // The signed-in customer's current account, which the older transaction is attached to.
        val current = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "current" }
        // Adds a debit dated forty days back, outside a seven-day window, while the listed debit
        // is expected to stay inside it.
        StubServers.shared.banking.transactions.add(BankingGateway.Transaction("txn-old-1", current.id, BigDecimal("-90.00"), "ETB",
            "Rent", "Old Landlord", null, "payment", LocalDate.now().minusDays(40).toString() + "T10:00:00.000Z", null))
        try {
            val screen = openSearch()
            // The old transaction must show before filtering, or its absence afterwards would
            // prove nothing.
            Dashboard.waitFor(screen, "Old Landlord")
            applyFilter(screen, "transactions_filter_date", "transaction_filter_date_last_7_days")
            assertFiltered(screen, gone = "Old Landlord", kept = "Corner Market")
        } finally {
            // The finally runs even when an assertion fails, so the shared server's list is
            // restored for later tests.
            StubServers.shared.banking.transactions.removeIf { it.id == "txn-old-1" } // the stand-in outlives the test
        }
    }

    @Test
    fun typeFilterKeepsTheChosenTypes() {
        val screen = openSearch()
        // Choosing only card payments should drop the credit and keep the card debit.
        applyFilter(screen, "transactions_filter_types", "Card payments")
        assertFiltered(screen, gone = "Example Employer", kept = "Corner Market")
    }

    @Test
    fun typeFilterNeedsOneType() {
        val screen = openSearch()
        // Opens and applies the types overlay with no option picked.
        applyFilter(screen, "transactions_filter_types")
        // The refusal is a toast, compared exactly with the localized text of its key.
        assertEquals(BankingLowcodeHelper.localizeText("transaction_filter_type_toast_message"), ShadowToast.getTextOfLatestToast())
        // The option still being shown proves the overlay did not close on the refused apply.
        assertTrue("the overlay stays open", SignIn.shown(screen, "Card payments") != null)
    }

    /** Opens a filter's overlay, picks [options] in it and applies it. */
    private fun applyFilter(screen: FragmentHostActivity, filter: String, vararg options: String) {
        SignIn.clickText(screen, filter) // exactly: a listed transaction's text may hold the filter's name
        // Options are clicked in the order given; with none, the overlay is only opened and
        // applied.
        options.forEach { SignIn.clickText(screen, it) }
        SignIn.clickText(screen, "transaction_filter_apply")
    }

    /** The filtered list drops [gone] and keeps [kept]. */
    private fun assertFiltered(screen: FragmentHostActivity, gone: String, kept: String) {
        // Polls for the absence first, because the kept row is also present before filtering and
        // would match at once.
        waitUntil { Dashboard.find(screen.window.decorView, gone) == null }
        Dashboard.waitFor(screen, kept)
    }

    private fun overlayEditTexts() =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { SignIn.editTexts(it.window!!.decorView) }

    private fun openSearch(): FragmentHostActivity {
        // Opening the details also signs the customer in, through accountDetails' default
        // dashboard argument.
        val details = Dashboard.accountDetails("current")
        Dashboard.waitFor(details, "Corner Market")
        // The first edit text on the details screen is taken as its search field.
        val field = SignIn.editTexts(details.window.decorView).first()
        // Sends a raw down-then-up touch pair to the field instead of a click, both stamped with
        // the current uptime.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            field.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, 1f, 1f, 0))
        }
        val search = SignIn.nextStarted()
        // The search is a fragment host chosen by its reference extra, checked before the host is
        // started.
        assertEquals("transactions_search", search.getStringExtra("reference"))
        val screen = Dashboard.start(FragmentHostActivity::class.java, search)
        // Both the debit and the credit must be listed, so each filter test starts from the full
        // list.
        Dashboard.waitFor(screen, "Corner Market")
        Dashboard.waitFor(screen, "Example Employer")
        // The list may load more than once as the screen settles: let those answers land first.
        repeat(20) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() }
        return screen
    }
}
