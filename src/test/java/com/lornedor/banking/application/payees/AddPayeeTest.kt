/*
 * Drives the add-payee flow through the dashboard against the gateway in StubServers.shared, which
 * lives on between tests. submitNewPayee walks the payments tab's menus to AddPayeeActivity, waits
 * for its three fields, types the holder and account, and continues, and both tests start from it.
 * The first test checks the beneficiary the gateway received, confirms it, then pays it from its
 * details through PaymentForm. The second seeds a matching active beneficiary and counts
 * "SingleLiveEvent" log lines around a second submission. The @After removes every beneficiary
 * with the test's holder name.
 */
package com.lornedor.banking.application.payees

import com.lornedor.banking.application.banking.designElements.screenalert.ScreenAlertActivity
import com.lornedor.banking.application.banking.payees.view.addpayee.AddPayeeActivity
import com.lornedor.banking.application.banking.payees.view.addpayee.AddPayeeConfirmationActivity
import com.lornedor.banking.application.banking.payees.view.addpayee.SelectPayeeByPaymentTypeActivity
import com.lornedor.banking.application.banking.payees.view.details.PayeeDetailsActivity
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.application.payments.PaymentForm
import com.lornedor.banking.application.payments.type
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * A new payee from the payments tab's "send money": the payment type chosen in the flyout, its
 * payees' "add new payee", the form built from the type's payee attributes (from the API), the
 * confirmation through a confirmable action; then the payee, listed on the payments tab, is paid.
 */
@RunWith(RobolectricTestRunner::class)
class AddPayeeTest {
    /**
     * A getter, so each use reads StubServers.shared at that moment rather than once at
     * construction.
     */
    private val banking get() = StubServers.shared.banking

    @After
    fun removeThePayee() {
        // Matching by holder name removes both the payee the flow creates and the one the second
        // test seeds.
        banking.beneficiaries.removeAll { it.accountHolder == "Tigist Alemu" }
    }

    /** Opens the add-payee form from the payments tab and submits Tigist Alemu's account. */
    private fun submitNewPayee(): AddPayeeActivity {
        val payments = Dashboard.tab(1)
        SignIn.clickText(payments, "payments_send_money")
        SignIn.clickText(payments, "To another account")
        SignIn.clickText(Dashboard.next<SelectPayeeByPaymentTypeActivity>(), "select_payee_add_new_payee")
        val add = Dashboard.next<AddPayeeActivity>()
        // The fields come from payee attributes fetched asynchronously, so their count is polled;
        // only the first two of the three are typed into.
        waitUntil { SignIn.editTexts(add.window.decorView).size == 3 }
        val (holder, account) = SignIn.editTexts(add.window.decorView)
        holder.type("Tigist Alemu")
        // The account is typed with spaces; the check below expects the gateway to hold it without
        // them ("2000000177").
        account.type("2000 0001 77")
        SignIn.clickText(add, "add_payee_continue")
        return add
    }

    @Test
    fun aPayeeAddedFromThePaymentsTabIsConfirmedAndPaid() {
        submitNewPayee()

        // Submission reaches the gateway asynchronously, so the gateway's list is polled before
        // first() is used.
        waitUntil { banking.beneficiaries.any { it.accountHolder == "Tigist Alemu" } }
        val payee = banking.beneficiaries.first { it.accountHolder == "Tigist Alemu" }
        // A new payee is "pending" at the gateway; only the confirmation below turns it "active".
        assertEquals("2000000177" to "pending", payee.payeeIdentifier to payee.state)
        val confirm = Dashboard.next<AddPayeeConfirmationActivity>()
        Dashboard.waitFor(confirm, "Tigist Alemu")
        SignIn.tapAndConfirm(confirm, "payee_confirmation_confirm")
        // The state is read only once the alert screen that follows confirmation has been started.
        SignIn.nextStarted(ScreenAlertActivity::class.java.name)
        assertEquals("active", payee.state)

        // The dashboard is reopened, so tab 1 lists the payees as they stand after the
        // confirmation.
        SignIn.clickText(Dashboard.tab(1, Dashboard.reopen()), "Tigist Alemu")
        val details = Dashboard.next<PayeeDetailsActivity>()
        SignIn.clickText(details, "payee_details_pay")
        val payment = PaymentForm.submit(SignIn.nextStarted(PaymentsDetailsActivity::class.java.name), "75.00")
        // The payment names the beneficiary by its gateway id, which shows the details screen's
        // pay action carried this payee to the form.
        assertEquals(payee.id, payment.beneficiaryId)
        PaymentForm.confirm()
        SignIn.nextStarted(MultiPaymentsConfirmationActivity::class.java.name)
        // The payment reaches "EXECUTED" only after the confirmation screen's confirm, PIN and
        // code steps.
        assertEquals("EXECUTED", payment.status)
    }

    @Test
    fun aRefusedPayeeSubmittedAgainKeepsOneErrorObserver() {
        // An active beneficiary with the same holder and account identifier already exists, so the
        // submission below is expected to be refused; @After removes it too.
        banking.beneficiaries.add(BankingGateway.Beneficiary("ben-tigist", "C-1001", "Tigist Alemu", "2000000177", "pt-domestic", null, "active"))
        val add = submitNewPayee()
        SignIn.nextStarted()
        // The count is taken after the first refusal, so only the second submission can add to it.
        val warnings = ShadowLog.getLogsForTag("SingleLiveEvent").size
        SignIn.clickText(add, "add_payee_continue")
        SignIn.nextStarted()
        // An unchanged count means resubmitting logged nothing more under "SingleLiveEvent", the
        // sign the error observer was not registered again.
        assertEquals(warnings, ShadowLog.getLogsForTag("SingleLiveEvent").size)
    }
}
