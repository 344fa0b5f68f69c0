package com.lornedor.banking.application.payments

import com.lornedor.stubs.session.SignIn
import android.app.Activity
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The payment form's account picker (from its from/to panel): the chosen account goes back to the form with the side it was opened for. */
@RunWith(RobolectricTestRunner::class)
class AccountSelectionTest {
    @Test
    fun theChosenAccountGoesBackOnlyOnceOneIsChosen() {
        val form = PaymentForm.form(PaymentForm.internalTransfer())
        val (from, other) = PaymentForm.ownAccounts(form)
        val picker = PaymentForm.chooseAccount(form, from.accountNo) // the account it pays from: another one is chosen
        waitUntil { SignIn.shown(picker, other.accountNo) != null }

        SignIn.clickText(picker, "account_selection_confirm")
        assertFalse(picker.isFinishing) // nothing chosen yet
        SignIn.clickText(picker, other.accountNo)
        SignIn.clickText(picker, "account_selection_confirm")
        waitUntil { picker.isFinishing }
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(other.accountNo to "from", result.getStringExtra("key_selected_account") to result.getStringExtra("key_from_or_to"))
    }
}
