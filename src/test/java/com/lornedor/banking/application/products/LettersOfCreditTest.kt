/*
 * Follows one letter of credit of customer C-1001 from the products tab to its statement list and
 * on to a statement's PDF. The intent the dashboard records is checked first and then started by
 * hand, because Robolectric records started intents instead of launching them. The statement
 * picked is the one labelled with the previous month, and the file handed to the document preview
 * must begin with a PDF header.
 */
package com.lornedor.banking.application.products

import com.lornedor.stubs.session.SignIn
import com.lornedor.banking.application.banking.letterofcredit.view.statement.LetterOfCreditStatementActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.core.banking.accounts.entities.DocumentPreviewModel
import com.lornedor.stubs.server.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The products tab lists the customer's letters of credit; a letter's statements open, and a statement opens as a PDF. */
@RunWith(RobolectricTestRunner::class)
class LettersOfCreditTest {

    @Test
    fun letterOfCreditListsItsStatementsAndOpensOne() {
        val letter = StubServers.shared.products.letters.first { it.customerId == "C-1001" }
        val dashboard = Dashboard.tab(3)
        Dashboard.waitFor(dashboard, letter.productName)
        SignIn.clickText(dashboard, "letter_of_credit_view_statements")
        val statements = SignIn.nextStarted()
        assertEquals(LetterOfCreditStatementActivity::class.java.name, statements.component?.className)
        // The statement screen finds its letter only through the "contractReference" extra, so
        // that extra must be the letter's reference.
        assertEquals(letter.reference, statements.getStringExtra("contractReference"))

        val screen = Dashboard.start(LetterOfCreditStatementActivity::class.java, statements)
        // minusMonths(1) rolls over the year, so a January run looks for the previous December;
        // toString gives the ISO year-month form.
        val month = java.time.YearMonth.now().minusMonths(1)
        SignIn.click(Dashboard.waitFor(screen, "Statement $month"))
        // The statement's PDF, saved for the document preview.
        @Suppress("DEPRECATION")
        val model = SignIn.nextStarted().getParcelableExtra<DocumentPreviewModel>("extra_preview_model")!!
        assertTrue(java.io.File(model.fileUri!!.path!!).readText().startsWith("%PDF-"))
    }
}
