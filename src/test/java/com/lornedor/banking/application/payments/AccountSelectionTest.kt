package com.lornedor.banking.application.payments

import android.app.Activity
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.transfer.view.accountselection.AccountSelectionActivity
import com.lornedor.banking.application.branchlocator.clickText
import com.lornedor.banking.application.branchlocator.withText
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper.localizeText

/** The payment form's account picker: the chosen account goes back to the form with the side it was opened for. */
@RunWith(RobolectricTestRunner::class)
class AccountSelectionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theChosenAccountGoesBackOnlyOnceOneIsChosen() {
        val accounts = PaymentForm.signInWithAccounts()
        // As the from/to panel's "from" side opens it.
        val intent = RoutingActionIntent.buildIntentForAction(app, RoutingActionIntent.ACTION.ACCOUNT_SELECTION)!!
            .putExtra("key_account_list", ArrayList(accounts)).putExtra("key_from_or_to", "from")
        val picker = Robolectric.buildActivity(AccountSelectionActivity::class.java, intent).setup().get()
        val savings = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == "savings" }
        waitUntil { picker.window.decorView.withText(savings.accountNo) != null }

        picker.window.decorView.clickText(localizeText("account_selection_confirm"))
        assertFalse(picker.isFinishing) // nothing chosen yet
        picker.window.decorView.clickText(savings.accountNo)
        picker.window.decorView.clickText(localizeText("account_selection_confirm"))
        waitUntil { picker.isFinishing }
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(savings.accountNo to "from", result.getStringExtra("key_selected_account") to result.getStringExtra("key_from_or_to"))
    }
}
