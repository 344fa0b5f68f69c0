/*
 * Robolectric test that asks for the proof of account of the current account of C-1001 and reads
 * the file handed to the document preview.
 */
package com.lornedor.banking.application.account

import com.lornedor.stubs.session.SignIn
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.core.banking.accounts.entities.DocumentPreviewModel
import com.lornedor.stubs.server.StubServers
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Manage account > proof of account: the bank makes the document, which opens in the document preview. */
@RunWith(RobolectricTestRunner::class)
class ProofOfAccountTest {

    @Test
    fun proofOfAccountOpensInThePreview() {
        Dashboard.manageAccount("current", "manage_account_proof_of_account_menu")

        val preview = SignIn.nextStarted()
        // The preview is matched by its simple class name, the part after the last dot of the
        // component.
        assertEquals("DocumentPreviewActivity", preview.component?.className?.substringAfterLast('.'))
        @Suppress("DEPRECATION")
        val file = File(preview.getParcelableExtra<DocumentPreviewModel>("extra_preview_model")!!.fileUri!!.path!!)
        val current = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "current" }
        // The file text must name the document type and this account's number; unlike the
        // statement test, the PDF header isn't checked.
        assertTrue(file.readText().let { "Document: PROOF_OF_ACCOUNT" in it && "Account: ${current.accountNo}" in it })
    }
}
