/*
 * A single test signs in, installs three device contacts and grants READ_CONTACTS on the shadow
 * application. It then builds ContactListActivity from the intent the CONTACT_LIST routing action
 * gives, with the payment type extras added. After picking a contact with two numbers, it builds
 * the option screen from the intent the list started, chooses the second number and continues. The
 * test compares four extras of the PayeeDetailsActivity intent, in order. Each next screen is
 * built by hand because Robolectric only records the activities an app starts.
 */
package com.lornedor.banking.application.payees

import android.Manifest
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.payees.view.contacts.ContactListActivity
import com.lornedor.banking.application.banking.payees.view.contacts.SelectContactOptionActivity
import com.lornedor.banking.application.banking.payees.view.details.PayeeDetailsActivity
import com.lornedor.stubs.device.ContactsStandIn
import com.lornedor.stubs.device.ContactsStandIn.Contact
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A payee from the device's contacts (a P2P payment type): the contact list offers the contacts
 * with a phone number or an e-mail address; a contact with several asks which one, and the chosen
 * one goes to the payee details.
 */
@RunWith(RobolectricTestRunner::class)
class ContactPayeeTest {
    /**
     * Robolectric's application, the context that intents are built with and that permissions are
     * granted on.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theChosenNumberOfAContactGoesToThePayeeDetails() {
        SignIn.signIn()
        ContactsStandIn.install(Contact("1", "Liya Mekonnen", phones = listOf("+251911000001", "+251911000002")),
            Contact("2", "Samuel Bekele", emails = listOf("samuel@example.com")), Contact("3", "Nobody Reachable"))
        // Granted before the list activity is built, so the permission is already held when it
        // first reads the contacts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The !! throws at once if the routing action has no intent for CONTACT_LIST.
        val intent = RoutingActionIntent.buildIntentForAction(app, RoutingActionIntent.ACTION.CONTACT_LIST)!!
            .putExtra("key_payment_type_id", "pt-domestic").putExtra("key_payment_type", "P2P")
        val contacts = Robolectric.buildActivity(ContactListActivity::class.java, intent).setup().get()
        // Contacts load asynchronously, so the test waits for both reachable ones before checking
        // anything.
        waitUntil { SignIn.shown(contacts, "Liya Mekonnen") != null && SignIn.shown(contacts, "Samuel Bekele") != null }
        // The third contact has neither phones nor e-mails. Its absence is checked only after the
        // others show, so a list still loading cannot pass this check.
        assertNull(SignIn.shown(contacts, "Nobody Reachable"))

        SignIn.clickText(contacts, "Liya Mekonnen")
        val options = Robolectric.buildActivity(SelectContactOptionActivity::class.java,
            SignIn.nextStarted(SelectContactOptionActivity::class.java.name)).setup().get()
        // The option screen lists each number of the chosen contact; the second one is picked, not
        // the first.
        waitUntil { SignIn.shown(options, "+251911000002") != null }
        SignIn.clickText(options, "+251911000002")
        SignIn.clickText(options, "select_contact_option_continue")
        val details = SignIn.nextStarted(PayeeDetailsActivity::class.java.name)
        // The extras hold the chosen number under "key_selected_contact_info_key" and its kind,
        // "mobile_phone_number", under "key_selected_contact_info_value".
        assertEquals(listOf("Contact Screen", "Liya Mekonnen", "+251911000002", "mobile_phone_number"),
            listOf("from", "key_contact_name", "key_selected_contact_info_key", "key_selected_contact_info_value").map { details.getStringExtra(it) })
    }
}
