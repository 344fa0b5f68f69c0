package com.lornedor.banking.application.payees

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.designElements.screenalert.ScreenAlertActivity
import com.lornedor.banking.application.banking.payees.view.addpayee.AddPayeeActivity
import com.lornedor.banking.application.banking.payees.view.addpayee.SelectPayeeByPaymentTypeActivity
import com.lornedor.banking.application.banking.payees.view.details.PayeeDetailsActivity
import com.lornedor.banking.application.banking.payees.view.search.exclude.PayeeSearchActivity
import com.lornedor.banking.application.branchlocator.clickText
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.application.payments.PaymentForm
import com.lornedor.banking.application.branchlocator.withText
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper.localizeText

/**
 * The payees the stand-in holds, as the payments overview (SelectPayeeFragment) lists them: its
 * search field opens the payee search, which filters them by name; a row opens the payee's details,
 * whose delete action (flyout, then the confirmable action) removes the payee.
 */
@RunWith(RobolectricTestRunner::class)
class PayeeListTest {
    private val app = RuntimeEnvironment.getApplication()
    private val banking get() = StubServers.shared.banking

    private val added = mutableListOf<BankingGateway.Beneficiary>()

    private fun payee(name: String, type: String = "pt-domestic") = BankingGateway.Beneficiary("ben-$name", "C-1001",
        name, "3000${name.length}${banking.beneficiaries.size}", type, null, "active").also { added += it; banking.beneficiaries.add(it) }

    /** The stand-in is shared by the run: the payees a test added go again. */
    @After
    fun removeAddedPayees() {
        banking.beneficiaries.removeAll(added)
    }

    /** The payments overview once it lists the payees [names] (held at the stand-in as active payees). */
    private fun overviewWith(vararg names: String): Activity {
        SignIn.signIn()
        names.forEach { payee(it) }
        val overview = Robolectric.buildActivity(FragmentHostActivity::class.java, RoutingActionIntent.getIntent(app, "payments_overview")).setup().get()
        waitUntil { names.all { overview.window.decorView.withText(it) != null } }
        return overview
    }

    @Test
    fun searchFromThePaymentsOverviewFiltersThePayeesByName() {
        val overview = overviewWith("Hana Girma", "Yonas Tadesse")
        val field = SignIn.editTexts(overview.window.decorView).single()
        field.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        val search = Robolectric.buildActivity(PayeeSearchActivity::class.java, SignIn.nextStarted(PayeeSearchActivity::class.java.name)).setup().get()
        waitUntil { search.window.decorView.withText("Yonas Tadesse") != null }

        SignIn.editTexts(search.window.decorView).single().setText("HAN")
        waitUntil { search.window.decorView.withText("Yonas Tadesse") == null && Dashboard.find(search.window.decorView, "Hana Girma") != null }
        search.window.decorView.clickText("Hana Girma")
        val details = SignIn.nextStarted(PayeeDetailsActivity::class.java.name)
        assertEquals("ben-Hana Girma", (details.getSerializableExtra("key_beneficiary") as Beneficiary).id)
    }

    @Test
    fun deletingAPayeeFromItsDetailsRemovesItAtTheBankAndFromTheList() {
        val overview = overviewWith("Meron Assefa", "Kebede Worku")
        overview.window.decorView.clickText("Kebede Worku")
        val details = Robolectric.buildActivity(PayeeDetailsActivity::class.java, SignIn.nextStarted(PayeeDetailsActivity::class.java.name)).setup().get()
        SignIn.tapAndConfirm(details, localizeText("payee_details_delete"), localizeText("delete_payee_confirm"))

        SignIn.nextStarted(ScreenAlertActivity::class.java.name)
        assertEquals("deleted", banking.beneficiaries.first { it.id == "ben-Kebede Worku" }.state)
        val again = Robolectric.buildActivity(FragmentHostActivity::class.java, RoutingActionIntent.getIntent(app, "payments_overview")).setup().get()
        waitUntil { again.window.decorView.withText("Meron Assefa") != null }
        assertEquals(null, again.window.decorView.withText("Kebede Worku"))
    }

    @Test
    fun choosingAPaymentTypeListsItsPayeesAndAddsNewOnesForIt() {
        val accounts = PaymentForm.signInWithAccounts()
        payee("Selam Haile")
        payee("Own Reserve", "pt-internal")
        // As the payments overview opens it once a payment type without its own payment form is chosen.
        val intent = RoutingActionIntent.getIntent(app, "select_payee_by_payment_type")!!.putExtra("key_payment_type_id", "pt-domestic")
            .putExtra("key_payment_type", "DOMESTIC").putExtra("key_payment_type_currency", "ETB").putExtra("key_account_list", ArrayList(accounts))
        val screen = Robolectric.buildActivity(SelectPayeeByPaymentTypeActivity::class.java, intent).setup().get()
        waitUntil { screen.window.decorView.withText("Selam Haile") != null }
        assertNull(screen.window.decorView.withText("Own Reserve"))

        screen.window.decorView.clickText(localizeText("select_payee_add_new_payee"))
        val add = SignIn.nextStarted(AddPayeeActivity::class.java.name)
        assertEquals(listOf("pt-domestic", "ETB"), listOf(add.getStringExtra("key_payment_type_id"), add.getStringExtra("key_payment_type_currency")))
    }
}
