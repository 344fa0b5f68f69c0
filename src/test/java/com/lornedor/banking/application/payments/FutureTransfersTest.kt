/*
 * Three tests cover payments that do not execute at once, against the shared banking gateway. The
 * first seeds a payee, a received scheduled payment and an executed one for the customer's current
 * account. It opens that account's future transfers and cancels the scheduled payment from its
 * details. The other two submit transfers dated in the future through PaymentForm: a one-off one
 * and a monthly one. They check the confirmation screen's title and the payment's status. Each
 * test removes the payments it added in a finally block.
 */
package com.lornedor.banking.application.payments

import android.view.View
import com.lornedor.banking.application.banking.designElements.screenalert.ScreenAlertActivity
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.futuretransfers.FutureTransfersActivity
import com.lornedor.stubs.session.texts
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** An account's future transfers (from its manage account menu): the scheduled ones the bank holds for it (a transfer for a later date among them), each cancellable from its details. */
@RunWith(RobolectricTestRunner::class)
class FutureTransfersTest {
    private val banking get() = StubServers.shared.banking

    @Test
    fun aScheduledTransferIsListedAndCancelledFromItsDetails() {
        // first() throws if customer "C-1001" has no account with product type "current".
        val current = banking.accounts.first { it.customerId == "C-1001" && it.productType == "current" }
        val payee = BankingGateway.Beneficiary("ben-future", "C-1001", "Abel Tesfaye", "4000000011", "pt-domestic", null, "active")
        val scheduled = BankingGateway.Payment("pay-future", "C-1001", "pt-domestic", current.id, payee.payeeIdentifier, payee.id,
            BigDecimal("300.00"), "ETB", "Rent", "2027-01-05", "RECEIVED") // scheduled for next year, received by the bank
        val executed = BankingGateway.Payment("pay-done", "C-1001", "pt-domestic", current.id, payee.payeeIdentifier, payee.id,
            BigDecimal("90.00"), "ETB", "Water", null, "EXECUTED")
        // The payee exists at the gateway only from here on; the payments below refer to it by id
        // and identifier.
        banking.beneficiaries.add(payee)
        banking.payments.addAll(listOf(scheduled, executed))
        // The finally block below removes both payments even when a step or assertion fails.
        try {
            Dashboard.manageAccount("current", "manage_account_future_transfers_menu")
            val list = Dashboard.next<FutureTransfersActivity>()
            waitUntil { SignIn.shown(list, "Abel Tesfaye") != null }
            assertEquals(1, list.window.decorView.texts().count { it == "Abel Tesfaye" }) // the executed one is not listed

            SignIn.clickText(list, "Abel Tesfaye")
            // The transfer details are hosted in a FragmentHostActivity, not a screen of their
            // own.
            val details = Dashboard.next<FragmentHostActivity>()
            SignIn.tapAndConfirm(details, "future_transfer_delete", "scheduled_transfer_delete_confirm")

            SignIn.nextStarted(ScreenAlertActivity::class.java.name)
            // The gateway changes the same Payment object it was given, so the seeded instance
            // reads "CANCELLED".
            assertEquals("CANCELLED", scheduled.status)
        } finally {
            banking.payments.removeAll(listOf(scheduled, executed)) // other tests count the payments they make
        }
    }

    @Test
    fun aTransferForALaterDateEndsOnTheScheduledScreenAndIsListed() {
        val form = PaymentForm.form(PaymentForm.internalTransfer())
        val (from, to) = PaymentForm.ownAccounts(form)
        val before = from.balance
        // Dated ten days ahead, with the other own account as the "to" side.
        val payment = PaymentForm.submit(form, "75.00", "Books", to = to.accountNo, date = LocalDate.now().plusDays(10))
        try {
            PaymentForm.confirm()
            val result = Robolectric.buildActivity(MultiPaymentsConfirmationActivity::class.java,
                SignIn.nextStarted(MultiPaymentsConfirmationActivity::class.java.name)).setup().get()
            waitUntil { SignIn.shown(result, "payment_scheduled_transfer_title") != null }
            assertEquals("RECEIVED" to before, payment.status to from.balance) // the money moves on its date

            // Reopens the dashboard and the future transfers of the account the payment was made
            // from.
            Dashboard.manageAccount(from.productType, "manage_account_future_transfers_menu", Dashboard.reopen())
            val list = Dashboard.next<FutureTransfersActivity>()
            // The row shows the destination account's name, or its product name when the name is
            // null.
            waitUntil { SignIn.shown(list, to.name ?: to.productName) != null }
        } finally {
            banking.payments.remove(payment)
        }
    }

    @Test
    fun aTransferWithAMonthlyScheduleEndsOnTheStandingOrderScreen() {
        val form = PaymentForm.form(PaymentForm.internalTransfer())
        val (_, to) = PaymentForm.ownAccounts(form)
        PaymentForm.chooseAccount(form, "payment_details_to_title", to.accountNo) // the form is built again with it
        SignIn.editTexts(form.window.decorView).first { !it.isFocusable }.performClick() // the frequency field opens its flyout
        SignIn.clickText(form, "payments_frequency_monthly")
        // No to account is passed, since the "to" side was already chosen above; the date is five
        // days ahead.
        val payment = PaymentForm.submit(form, "40.00", "Rent", date = LocalDate.now().plusDays(5))
        try {
            PaymentForm.confirm()
            val result = Robolectric.buildActivity(MultiPaymentsConfirmationActivity::class.java,
                SignIn.nextStarted(MultiPaymentsConfirmationActivity::class.java.name)).setup().get()
            val shown = ArrayList<View>() // the title shows in the screen's content (the header bar is hidden)
            // The views are collected again on every poll, because the title can show up later
            // than the screen.
            waitUntil { shown.apply { clear(); result.window.decorView.findViewsWithText(this, SignIn.text("payment_standing_order_title"), View.FIND_VIEWS_WITH_TEXT) }.any { it.isShown } }
            // A recurring order is "ACTIVE" at the gateway and keeps the "monthly" frequency
            // chosen in the flyout.
            assertEquals("ACTIVE" to "monthly", payment.status to payment.frequency)
        } finally {
            banking.payments.remove(payment)
        }
    }
}
