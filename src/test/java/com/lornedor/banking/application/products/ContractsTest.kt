/*
 * Drives term deposits and loans of the products tab against the shared banking contracts: each
 * test opens a product list from the dashboard, follows a row into its manage screen and checks
 * what the menu entries open. The helpers chain in a fixed order: open clicks a product list on
 * the tab and returns the FragmentHostActivity that click starts, manageLoan then clicks a loan on
 * that list, and rename fills and saves a rename screen. The contracts list is shared across
 * tests, so any name set here is cleared again after each test.
 */
package com.lornedor.banking.application.products

import com.lornedor.banking.application.banking.loans.view.manage.ChangeLoanNameActivity
import com.lornedor.banking.application.banking.loans.view.manage.ManageLoanActivity
import com.lornedor.banking.application.banking.products.view.termdeposit.ChangeTermDepositNameActivity
import com.lornedor.banking.application.banking.products.view.termdeposit.InterestsDetailsTermDepositActivity
import com.lornedor.banking.application.banking.products.view.termdeposit.ManageTermDepositActivity
import com.lornedor.banking.application.banking.products.view.termdeposit.MaturityDetailsTermDepositActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.core.banking.accounts.entities.DocumentPreviewModel
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.io.File
import org.robolectric.RobolectricTestRunner

/** A term deposit or a loan of the products tab: its row opens its manage screen, whose menu shows its details and renames it (and opens a loan's payment schedule). */
@RunWith(RobolectricTestRunner::class)
class ContractsTest {
    /**
     * Taken from the shared servers; the tests pick entries by id, then wait for their name field
     * to take the value typed into the app.
     */
    private val contracts = StubServers.shared.banking.contracts

    /** The stand-in outlives the test: the contracts keep their product names for the other tests. */
    @After
    fun restoreNames() = contracts.forEach { it.name = null }

    /**
     * Clicks the row labelled [product] on the tab and returns the FragmentHostActivity that click
     * starts, which lists the contracts of that kind.
     */
    private fun open(product: String): FragmentActivity {
        val dashboard = Dashboard.tab(3)
        SignIn.click(Dashboard.waitFor(dashboard, product))
        return Dashboard.next<FragmentHostActivity>()
    }

    /** The products tab's loan list, then the loan's manage screen. */
    private fun manageLoan(productName: String): ManageLoanActivity {
        SignIn.click(Dashboard.waitFor(open("products_loans"), productName))
        return Dashboard.next<ManageLoanActivity>()
    }

    /** Types [name] into the rename screen's field and saves it. */
    private fun rename(screen: FragmentActivity, name: String) {
        // The rename form may not be built yet when the screen starts, so the test waits for a
        // field first, then takes the first EditText found in the window as the name field.
        waitUntil { SignIn.editTexts(screen.window.decorView).isNotEmpty() }
        SignIn.editTexts(screen.window.decorView)[0].setText(name)
        SignIn.clickText(screen, "global_save")
    }

    @Test
    fun termDepositShowsItsDetailsAndIsRenamed() {
        val deposit = contracts.first { it.id == "td-1" }
        val list = open("products_term_deposits")
        // The row's second line: the maturity date (holder names only for joint or mandated deposits).
        val maturity = Dashboard.waitFor(list, "term_deposit_maturity_on")
        // A maturity line built from a missing date would contain the text "null"; the message
        // argument prints the actual line when the check fails.
        assertFalse(maturity.text.toString(), maturity.text.contains("null"))
        SignIn.click(Dashboard.waitFor(list, deposit.productName))
        val manage = Dashboard.next<ManageTermDepositActivity>()
        // The manage screen is tied to the deposit only through the "id" extra of the intent that
        // started it.
        assertEquals(deposit.id, manage.intent.getStringExtra("id"))

        // Each details entry starts its own screen; the clicks keep going to manage, so each
        // details screen is read right after the click that started it.
        SignIn.clickText(manage, "term_deposit_interest_details")
        Dashboard.waitFor(Dashboard.next<InterestsDetailsTermDepositActivity>(), "1,250")
        SignIn.clickText(manage, "term_deposit_maturity_details")
        Dashboard.waitFor(Dashboard.next<MaturityDetailsTermDepositActivity>(), "2027")

        SignIn.clickText(manage, "term_deposit_change_name")
        val renameScreen = Dashboard.next<ChangeTermDepositNameActivity>()
        rename(renameScreen, "Holiday savings")
        // The screen closes on the gateway's answer (the renamed deposit).
        waitUntil { deposit.name == "Holiday savings" && renameScreen.isFinishing }
    }

    @Test
    fun loanOpensItsManageScreenAndIsRenamed() {
        val loan = contracts.first { it.id == "loan-1" }
        val manage = manageLoan(loan.productName)
        // The same figure appears unformatted, as "Outstanding: 145000 ETB", in the payment
        // schedule checked by the last test.
        Dashboard.waitFor(manage, "145,000")

        SignIn.clickText(manage, "loan_change_name")
        rename(Dashboard.next<ChangeLoanNameActivity>(), "Car loan")
        // Unlike the deposit rename, only the stored name is awaited here, not the rename screen's
        // closing.
        waitUntil { loan.name == "Car loan" }
    }

    @Test
    fun loanPaymentScheduleOpensInTheDocumentPreview() {
        val loan = contracts.first { it.id == "loan-1" }
        val manage = manageLoan(loan.productName)
        SignIn.clickText(manage, "loan_view_payment_schedule")

        // With no class name, nextStarted returns whatever intent came next, so its component is
        // checked by simple class name afterwards.
        val preview = SignIn.nextStarted()
        assertEquals("DocumentPreviewActivity", preview.component?.className?.substringAfterLast('.'))
        @Suppress("DEPRECATION")
        val model = preview.getParcelableExtra<DocumentPreviewModel>("extra_preview_model")!!
        // The assertion passes only if the header and both labelled lines appear as plain text in
        // the saved file.
        val pdf = File(model.fileUri!!.path!!).readText()
        assertTrue(pdf, pdf.startsWith("%PDF") && "Loan: ${loan.productName}" in pdf && "Outstanding: 145000 ETB" in pdf)
        // The preview class is loaded from the intent's component and started with that same
        // intent, so it reads the same preview model; the unchecked cast fits buildActivity's type
        // parameter.
        val screen = Robolectric.buildActivity(Class.forName(preview.component!!.className) as Class<android.app.Activity>, preview).setup().get()
        // The preview counts as rendered once any ImageView holding a drawable appears in its
        // window.
        waitUntil { pages(screen.window.decorView).isNotEmpty() }
    }

    /**
     * Walks the view tree depth first and collects every ImageView that has a drawable; other leaf
     * views add nothing, so an empty list means no page image is shown yet.
     */
    private fun pages(view: android.view.View): List<android.widget.ImageView> = when (view) {
        is android.widget.ImageView -> listOfNotNull(view.takeIf { it.drawable != null })
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { pages(view.getChildAt(it)) }
        else -> emptyList()
    }
}
