/*
 * Robolectric test that opens the statements of the savings account of customer C-1001, picks the
 * statement from two months back and checks both the file in the preview intent and the preview
 * screen built from it.
 */
package com.lornedor.banking.application.account

import com.lornedor.stubs.session.SignIn
import android.widget.ImageView
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.core.banking.accounts.entities.DocumentPreviewModel
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.waitUntil
import java.io.File
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Manage account > statements lists the account's monthly statements; one opens as a PDF in the document preview. */
@RunWith(RobolectricTestRunner::class)
class AccountStatementsTest {

    @Test
    fun statementsAreListedAndOneOpensInThePreview() {
        Dashboard.manageAccount("savings", "manage_account_statements_menu")
        val statements = Dashboard.next<FragmentHostActivity>()

        // Labels follow YearMonth.toString; the previous month's entry must be listed too, but
        // only the one from two months back is opened.
        val month = YearMonth.now().minusMonths(2)
        Dashboard.waitFor(statements, "Statement ${YearMonth.now().minusMonths(1)}")
        SignIn.click(Dashboard.waitFor(statements, "Statement $month"))
        val preview = SignIn.nextStarted()
        assertEquals("DocumentPreviewActivity", preview.component?.className?.substringAfterLast('.'))
        @Suppress("DEPRECATION")
        val file = File((preview.getParcelableExtra<DocumentPreviewModel>("extra_preview_model"))!!.fileUri!!.path!!)
        val savings = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "savings" }
        assertTrue(file.readText().let { it.startsWith("%PDF") && "Account: ${savings.accountNo}" in it && "Period: $month" in it })

        // The preview activity is built from the captured intent and run through setup; at least
        // one ImageView in its tree shows it filled its view.
        val screen = Robolectric.buildActivity(Class.forName(preview.component!!.className) as Class<android.app.Activity>, preview).setup().get()
        waitUntil { images(screen.window.decorView).isNotEmpty() }
    }

    /**
     * Walks the view tree depth first and gathers every ImageView.
     */
    private fun images(view: android.view.View): List<ImageView> = when (view) {
        is ImageView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }
}
