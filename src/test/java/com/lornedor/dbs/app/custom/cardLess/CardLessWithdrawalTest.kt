/*
 * Drives the cardless withdrawal screen opened from home, checking that it rejects amounts it
 * should refuse, that the confirmation screen pays out, and how the gateway's refusal is shown.
 * The tests use the first account of customer C-1001 in the shared stub servers and wait until the
 * screen shows its number before typing. The happy path checks three results: the success screen,
 * the new balance and the last voucher issued for that account number. The refusal test lowers the
 * balance only for its duration. Because the stub state is shared across tests, it restores the
 * balance in a finally block.
 */
package com.lornedor.dbs.app.custom.cardLess

import com.anbesabank.anbesaplus.R
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.dbs.app.custom.cardLess.adapter.SuggestAmountsAdapter
import com.lornedor.dbs.app.custom.cardLess.ui.CardLessConfirmationActivity
import com.lornedor.dbs.app.custom.cardLess.ui.CardLessSuccessActivity
import com.lornedor.dbs.app.custom.cardLess.ui.CardLessWithdrawalActivity
import com.lornedor.foundation.common.error.ui.ErrorActivity
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.session.texts
import com.lornedor.stubs.waitUntil
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Cardless ATM withdrawal for a signed-in customer, from the home screen's entry: a suggested amount on the first account, confirmation by
 * the app PIN (the device is not trusted) and the SMS code the gateway sends, the account debited and a voucher issued.
 */
@RunWith(RobolectricTestRunner::class)
class CardLessWithdrawalTest {

    private val app = RuntimeEnvironment.getApplication()
    private val stubs = StubServers.shared

    @Test
    fun withdrawalIsConfirmedBySmsAndDebitsTheAccount() {
        val withdrawal = Dashboard.start(CardLessWithdrawalActivity::class.java, Dashboard.tap(Dashboard.open(), "card_less_withdrawal_header_key"))
        val amountField = withdrawal.findViewById<SBSTextField>(R.id.etAmountField)
        val account = stubs.banking.accounts.first { it.customerId == "C-1001" }
        // The source account is loaded asynchronously; Next would act on no account if it were
        // pressed before the number showed.
        waitUntil { withdrawal.findViewById<android.widget.TextView>(R.id.tvFromAccountNumber).text == account.accountNo }
        val before = account.balance

        // One more than the balance, e.g. 1000.00 becomes 1001.00; toPlainString keeps the text
        // free of exponent notation.
        amountField.textEditText.setText(account.balance.add(BigDecimal.ONE).toPlainString())
        withdrawal.findViewById<android.view.View>(R.id.btnNext).performClick()
        // Robolectric's nextStartedActivity takes the next intent off the queue, so null means
        // that Next started nothing.
        assertEquals(null, shadowOf(app).nextStartedActivity) // more than the balance: stays
        amountField.textEditText.setText("50")
        withdrawal.findViewById<android.view.View>(R.id.btnNext).performClick()
        assertNotNull(Dashboard.find(amountField, "The minimum amount is 100.")) // below the minimum: says which

        SignIn.clickText(withdrawal, "500") // the suggested amount fills the field
        withdrawal.findViewById<android.view.View>(R.id.btnNext).performClick()
        // The intent is looked up by the confirmation class's name, and the activity is then built
        // from it so its buttons can be used.
        val confirmation = Robolectric.buildActivity(CardLessConfirmationActivity::class.java,
            SignIn.nextStarted(CardLessConfirmationActivity::class.java.name)).setup().get()
        // A device not yet trusted asks for the app PIN before the SMS step (appPinForNonTrustedDevice).
        SignIn.confirmAfter(confirmation, SignIn.PIN) { confirmation.findViewById<android.view.View>(R.id.btnConfirm).performClick() }

        // After the PIN and SMS steps, the first intent started is the success screen.
        assertEquals(CardLessSuccessActivity::class.java.name, SignIn.nextStarted().component?.className)
        assertEquals(before - BigDecimal("500"), account.balance)
        // compareTo ignores scale, so a voucher amount of 500.00 still matches 500, and equals
        // would not; last picks the newest voucher for this account.
        assertEquals(0, BigDecimal("500").compareTo(stubs.outside.vouchers.last { it.accountNo == account.accountNo }.amount))
    }

    @Test
    fun fewerSuggestedAmountsReplaceTheShownOnes() {
        val withdrawal = Dashboard.start(CardLessWithdrawalActivity::class.java, Dashboard.tap(Dashboard.open(), "card_less_withdrawal_header_key"))
        val amounts = withdrawal.findViewById<RecyclerView>(R.id.recyclerSuggestedAmounts)
        // The four default suggestions must be shown before the adapter gets a shorter list.
        waitUntil { amounts.texts() == listOf("100", "500", "1000", "1500") }
        (amounts.adapter as SuggestAmountsAdapter).setAmounts(arrayListOf("200", "300"))
        // Waits for the layout pass, so the old rows are gone before the texts are read; the
        // assertion fails if any of the four stayed.
        waitUntil { !amounts.isLayoutRequested }
        assertEquals(listOf("200", "300"), amounts.texts())
    }

    @Test
    fun aWithdrawalTheGatewayRefusesShowsTheErrorScreen() {
        val withdrawal = Dashboard.start(CardLessWithdrawalActivity::class.java, Dashboard.tap(Dashboard.open(), "card_less_withdrawal_header_key"))
        val account = stubs.banking.accounts.first { it.customerId == "C-1001" }
        waitUntil { withdrawal.findViewById<android.widget.TextView>(R.id.tvFromAccountNumber).text == account.accountNo }
        SignIn.clickText(withdrawal, "500")
        withdrawal.findViewById<android.view.View>(R.id.btnNext).performClick()
        val confirmation = Robolectric.buildActivity(CardLessConfirmationActivity::class.java,
            SignIn.nextStarted(CardLessConfirmationActivity::class.java.name)).setup().get()
        val before = account.balance
        // The balance drops only after the confirmation screen has opened, so the amount passes
        // the screen's own check and is refused at confirmation.
        account.balance = BigDecimal("100") // spent meanwhile: the gateway answers insufficient_funds
        try {
            confirmation.findViewById<android.view.View>(R.id.btnConfirm).performClick()
            assertEquals(ErrorActivity::class.java.name, SignIn.nextStarted().component?.className)
        } finally {
            // Restored even if the assertion fails, because later tests read the same shared
            // account.
            account.balance = before
        }
    }
}
