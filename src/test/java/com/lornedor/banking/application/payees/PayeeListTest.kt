/*
 * Five tests list and filter payees through the dashboard's payments tab against the shared
 * banking gateway, and one checks PayeeListProps through Java serialization. Payees are seeded
 * with payee(), which appends each one to both the gateway and the list kept by this test. The
 * @After removes just those, leaving other beneficiaries alone. overviewWith seeds names and waits
 * until tab 1 shows them all. The search, details and payment-type screens are then driven from
 * that tab.
 */
package com.lornedor.banking.application.payees

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import com.google.gson.Gson
import com.lornedor.banking.application.banking.designElements.screenalert.ScreenAlertActivity
import com.lornedor.banking.application.banking.payees.view.addpayee.SelectPayeeByPaymentTypeActivity
import com.lornedor.banking.application.banking.payees.view.details.PayeeDetailsActivity
import com.lornedor.banking.application.banking.payees.view.search.exclude.PayeeSearchActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.payees.entities.lowcode.PayeeListProps
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The payees the stand-in holds, as the dashboard's payments tab (SelectPayeeFragment) lists them: its
 * search field opens the payee search, which filters them by name; a row opens the payee's details,
 * whose delete action (flyout, then the confirmable action) removes the payee.
 */
@RunWith(RobolectricTestRunner::class)
class PayeeListTest {
    private val banking get() = StubServers.shared.banking

    /**
     * JUnit 4 makes a new instance for each test method, so this list holds only the current
     * test's payees.
     */
    private val added = mutableListOf<BankingGateway.Beneficiary>()

    /**
     * The id is "ben-" plus the name, and the identifier is "3000", then the name's length, then
     * the gateway's count before adding. A 5-letter name added to 3 beneficiaries gives "300053".
     */
    private fun payee(name: String, type: String = "pt-domestic") = BankingGateway.Beneficiary("ben-$name", "C-1001",
        name, "3000${name.length}${banking.beneficiaries.size}", type, null, "active").also { added += it; banking.beneficiaries.add(it) }

    /** The stand-in is shared by the run: the payees a test added go again. */
    @After
    fun removeAddedPayees() {
        banking.beneficiaries.removeAll(added)
    }

    /** The dashboard's payments tab once it lists the payees [names] (held at the stand-in as active payees). */
    private fun overviewWith(vararg names: String): Activity {
        names.forEach { payee(it) }
        val overview = Dashboard.tab(1)
        // Payees load asynchronously, so the tab is returned only once every seeded name shows.
        waitUntil { names.all { SignIn.shown(overview, it) != null } }
        return overview
    }

    @Test
    fun searchFromThePaymentsOverviewFiltersThePayeesByName() {
        val overview = overviewWith("Hana Girma", "Yonas Tadesse")
        // single() requires the tab to show exactly one text field, the search field.
        val field = SignIn.editTexts(overview.window.decorView).single()
        // The search field is driven by an ACTION_UP touch event at (1, 1), not by performClick.
        field.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        val search = Dashboard.next<PayeeSearchActivity>()
        waitUntil { SignIn.shown(search, "Yonas Tadesse") != null }

        // The upper-case query still matches a mixed-case name, so the filter must ignore case.
        SignIn.editTexts(search.window.decorView).single().setText("HAN")
        waitUntil { SignIn.shown(search, "Yonas Tadesse") == null && Dashboard.find(search.window.decorView, "Hana Girma") != null }
        SignIn.clickText(search, "Hana Girma")
        val details = SignIn.nextStarted(PayeeDetailsActivity::class.java.name)
        // The details intent carries the beneficiary as a Serializable extra whose id is the
        // "ben-" id that payee() gave it.
        assertEquals("ben-Hana Girma", (details.getSerializableExtra("key_beneficiary") as Beneficiary).id)
    }

    @Test
    fun deletingAPayeeFromItsDetailsRemovesItAtTheBankAndFromTheList() {
        val overview = overviewWith("Meron Assefa", "Kebede Worku")
        SignIn.clickText(overview, "Kebede Worku")
        val details = Dashboard.next<PayeeDetailsActivity>()
        // Deletes through the details' delete action, then the confirmation asked for by
        // "delete_payee_confirm".
        SignIn.tapAndConfirm(details, "payee_details_delete", "delete_payee_confirm")

        SignIn.nextStarted(ScreenAlertActivity::class.java.name)
        // The gateway keeps the beneficiary with state "deleted" rather than dropping it, so the
        // list must hide it by state.
        assertEquals("deleted", banking.beneficiaries.first { it.id == "ben-Kebede Worku" }.state)
        val again = Dashboard.tab(1, Dashboard.reopen())
        waitUntil { SignIn.shown(again, "Meron Assefa") != null }
        // Checked only after the other payee shows on the reopened tab, so a list still loading
        // cannot pass.
        assertEquals(null, SignIn.shown(again, "Kebede Worku"))
    }

    @Test
    fun aPaymentTypeChosenAfterSendMoneyListsOnlyItsPayees() {
        payee("Selam Haile")
        // Only this payee has type "pt-internal"; the other takes the default "pt-domestic".
        payee("Own Reserve", "pt-internal")
        val payments = Dashboard.tab(1)
        SignIn.clickText(payments, "payments_send_money")
        SignIn.clickText(payments, "To another account")
        val screen = Dashboard.next<SelectPayeeByPaymentTypeActivity>()
        waitUntil { SignIn.shown(screen, "Selam Haile") != null }
        // Checked after the domestic payee has shown, so the internal one is filtered out by type,
        // not missing because it is still loading.
        assertNull(SignIn.shown(screen, "Own Reserve"))
    }

    @Test
    fun typingInThePaymentTypeScreensFilterNarrowsItsPayees() {
        payee("Selam Haile")
        payee("Dawit Bekele")
        val payments = Dashboard.tab(1)
        SignIn.clickText(payments, "payments_send_money")
        SignIn.clickText(payments, "To another account")
        val screen = Dashboard.next<SelectPayeeByPaymentTypeActivity>()
        waitUntil { SignIn.shown(screen, "Dawit Bekele") != null }
        val field = SignIn.editTexts(screen.window.decorView).single()
        // A lower-case query narrows the list to the names containing it.
        field.setText("sel")
        waitUntil { SignIn.shown(screen, "Dawit Bekele") == null && SignIn.shown(screen, "Selam Haile") != null }
        // Clearing the field brings back the full list.
        field.setText("")
        waitUntil { SignIn.shown(screen, "Dawit Bekele") != null }
    }

    @Test
    fun payeeListSettingsWithAnAddPayeeButtonSurviveSerialization() {
        val props = Gson().fromJson("""{"payee_list_empty_title": "payee_list_empty_title", "payee_list_no_results_title":
            "payee_list_no_results_title", "item_template": {}, "add_payee_button_props": {"title": "select_payee_add_new_payee"}}""",
            PayeeListProps::class.java)
        // Writes the props with Java serialization; any nested props type that is not Serializable
        // makes writeObject throw NotSerializableException.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(props) } }.toByteArray()
        // The copy read back is compared with assertEquals, which uses PayeeListProps's equals.
        assertEquals(props, ObjectInputStream(bytes.inputStream()).readObject())
    }
}
