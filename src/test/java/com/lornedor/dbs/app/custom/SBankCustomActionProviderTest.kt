/*
 * Puts a transaction and a receipt that share the payment reference "pay-rcpt-42" into the shared
 * stub servers, opens the transaction from the current account's details and checks that the
 * receipt button shares a PDF whose bytes match what the receipt server renders for those lines. A
 * second test passes three references straight to the configured action provider and reads which
 * activity each one starts. StubServers.shared lives for the whole process, so anything a test
 * adds is taken out again after it.
 */
package com.lornedor.dbs.app.custom

import com.lornedor.stubs.session.SignIn
import android.content.Intent
import android.net.Uri
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.webview.view.SBSWebViewActivity
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.FoundationGateway
import com.lornedor.stubs.server.OutsideServices
import com.lornedor.stubs.server.StubServers
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's low-code custom actions: the transaction detail's receipt button shares the receipt PDF
 * of the receipt server; references that no branch names fall through in the provider's order.
 */
@RunWith(RobolectricTestRunner::class)
class SBankCustomActionProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val stubs = StubServers.shared
    /**
     * The first current account of customer C-1001; if there is none, `first` throws and every
     * test in the class fails while the class is being built.
     */
    private val account = stubs.banking.accounts.first { it.customerId == "C-1001" && it.productType == "current" }
    /**
     * The debit of -320.00 belongs to that account, and its last argument equals the receipt id on
     * the next line, which links the detail screen's receipt to this entry.
     */
    private val transaction = BankingGateway.Transaction("txn-rcpt", account.id, BigDecimal("-320.00"), "ETB", "Water March",
        "Receipt Test Shop", null, "payment", FoundationGateway.now(), "pay-rcpt-42")
    private val receipt = OutsideServices.Receipt("pay-rcpt-42", listOf("Amount" to "320.00 ETB"))

    /** The stand-in outlives a test: the transaction and its receipt leave again. */
    @After
    fun removeTransaction() {
        stubs.banking.transactions.remove(transaction)
        stubs.outside.receipts.remove(receipt)
    }

    @Test
    fun transactionReceiptIsShared() {
        // Both entries are added before the account details open, so the list the screen fetches
        // already holds the transaction.
        stubs.banking.transactions.add(transaction)
        stubs.outside.receipts.add(receipt)
        // Waits for the row that shows the transaction's counterpart and opens it, which brings up
        // its detail screen.
        SignIn.click(Dashboard.waitFor(Dashboard.accountDetails("current"), "Receipt Test Shop"))
        val detail = Dashboard.next<FragmentHostActivity>()

        // The started intent is a chooser, so the real share intent is read from its EXTRA_INTENT.
        val share = Dashboard.tap(detail, "transaction_share_receipt").getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        val pdf = app.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.use { it.readBytes() }
        // The bytes are compared as Strings because assertEquals on two ByteArrays compares
        // references, not contents.
        assertEquals(String(stubs.outside.pdf(receipt.lines)), String(pdf))
    }

    @Test
    fun referencesRouteInTheProvidersOrder() {
        // Runs one reference through the app's action provider with a null third argument and
        // returns the intent it started.
        fun started(reference: String): Intent {
            ApplicationConfiguration.getInstance().lowCodeDependencies!!.actionProvider!!.execute(reference, app, null, "Title")
            return SignIn.nextStarted()
        }
        // A URL, a biller key and an unknown name lead to a web view, a bill payment with that
        // biller, and the error screen.
        assertEquals(SBSWebViewActivity::class.java.name, started("https://www.stub.test/loan-offers").component?.className)
        assertEquals("bill_payment_dandii_boru_school_fees", started("school-fee").getParcelableExtra("biller", Biller::class.java)?.name)
        assertEquals(SBSErrorActivity::class.java.name, started("no-such-action").component?.className)
    }
}
