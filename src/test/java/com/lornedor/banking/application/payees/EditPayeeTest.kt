/*
 * A single test builds PayeeDetailsActivity for a contact, as the contact option screen would open
 * it, and adds the payee. It then backs out of the confirmation and hands that result to the
 * details screen by hand. Next it opens the edit screen, renames the payee, returns the edit
 * result the same way and adds again. The details controller is paused while the edit screen runs
 * and resumed after. The gateway's beneficiary is found by the phone number, and the @After
 * removes every beneficiary with that number.
 */
package com.lornedor.banking.application.payees

import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.payees.view.addpayee.AddPayeeConfirmationActivity
import com.lornedor.banking.application.banking.payees.view.details.PayeeDetailsActivity
import com.lornedor.banking.application.banking.payees.view.edit.EditPayeeActivity
import com.lornedor.banking.application.payments.type
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Editing a payee chosen from the contacts (a P2P payment type): the payee details of the contact
 * post it; back from its confirmation, the edit screen (from the header's edit action) changes the
 * name, the details show it, and adding again saves the change to the payee at the bank.
 */
@RunWith(RobolectricTestRunner::class)
class EditPayeeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val banking get() = StubServers.shared.banking
    /**
     * The contact's phone number: it is passed as the selected contact info and becomes the
     * beneficiary's payeeIdentifier.
     */
    private val number = "+251911000077"

    @After
    fun removeThePayee() {
        banking.beneficiaries.removeAll { it.payeeIdentifier == number }
    }

    @Test
    fun theEditedNameIsShownAndSavedToThePayee() {
        SignIn.signIn()
        // As the contact option screen opens it for the chosen phone number.
        val intent = RoutingActionIntent.getIntent(app, "payee_details")!!.putExtra("from", "Contact Screen")
            .putExtra("key_payment_type_id", "pt-p2p").putExtra("key_contact_name", "Liya Mekonnen")
            .putExtra("key_selected_contact_info_key", number).putExtra("key_selected_contact_info_value", "mobile_phone_number")
        // The controller is kept so the details screen can be paused and resumed around the edit
        // screen.
        val controller = Robolectric.buildActivity(PayeeDetailsActivity::class.java, intent).setup()
        val details = controller.get()
        // Reads the private field attributeDataList by reflection; renaming it makes
        // getDeclaredField throw NoSuchFieldException.
        val attributes = PayeeDetailsActivity::class.java.getDeclaredField("attributeDataList").apply { isAccessible = true }
        // Waiting for the field to be non-null makes sure the payee attributes have loaded before
        // "add" is tapped.
        waitUntil { SignIn.shown(details, "Liya Mekonnen") != null && attributes.get(details) != null }
        SignIn.clickText(details, "confirm_contact_options_add")
        waitUntil { banking.beneficiaries.any { it.payeeIdentifier == number } }
        // single() throws if the add posted more than one beneficiary with the number; its id is
        // kept to check the later save.
        val payeeId = banking.beneficiaries.single { it.payeeIdentifier == number }.id
        val confirmIntent = SignIn.nextStarted(AddPayeeConfirmationActivity::class.java.name)
        val confirm = Robolectric.buildActivity(AddPayeeConfirmationActivity::class.java, confirmIntent).setup().get()
        confirm.onBackPressedDispatcher.onBackPressed()
        // Robolectric does not route activity results, so the confirmation's result code and
        // intent are delivered to the details screen by hand.
        shadowOf(details).receiveResult(confirmIntent, shadowOf(confirm).resultCode, shadowOf(confirm).resultIntent)

        SignIn.clickText(details, "confirm_contact_options_edit")
        val editIntent = SignIn.nextStarted(EditPayeeActivity::class.java.name)
        // The details screen is paused while the edit screen is in front and resumed once its
        // result has been handed back.
        controller.pause()
        val edit = Robolectric.buildActivity(EditPayeeActivity::class.java, editIntent).setup().get()
        waitUntil { SignIn.editTexts(edit.window.decorView).size == 2 }
        val (name, phone) = SignIn.editTexts(edit.window.decorView)
        // The edit screen opens pre-filled with the name and number from the details screen.
        assertEquals("Liya Mekonnen" to number, name.text.toString() to phone.text.toString())
        name.type("Liya Tesfaye")
        SignIn.clickText(edit, "edit_payee_save")
        // Saving finishes the edit screen; its result is read only after that.
        waitUntil { edit.isFinishing }
        shadowOf(details).receiveResult(editIntent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        controller.resume()

        waitUntil { SignIn.shown(details, "Liya Tesfaye") != null }
        SignIn.clickText(details, "confirm_contact_options_add")
        // The beneficiary with the same id gets the new name, so adding again updates the existing
        // payee instead of posting a second one.
        waitUntil { banking.beneficiaries.first { it.id == payeeId }.accountHolder == "Liya Tesfaye" }
        // The confirmation screen opened by the second add carries that same payee id.
        assertEquals(payeeId, SignIn.nextStarted(AddPayeeConfirmationActivity::class.java.name).getStringExtra("key_payee_id"))
    }
}
