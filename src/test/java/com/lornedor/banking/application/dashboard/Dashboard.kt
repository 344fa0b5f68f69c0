package com.lornedor.banking.application.dashboard

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lornedor.banking.application.banking.account.view.homecard.AccountsHomeCardFragment
import com.lornedor.banking.application.banking.account.view.managing.ManageAccountActivity
import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity
import com.lornedor.components.atoms.SBSBottomNavigationView
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.stubs.server.IdentityProvider
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.session.texts
import com.lornedor.stubs.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

/** The banking tests' start: a signed-in customer on the dashboard, as the app opens it after the sign-in. */
object Dashboard {

    /** Signs [user] in and says "Not now" to biometrics, notifications and a trusted device: the dashboard. */
    fun open(user: IdentityProvider.User = StubServers.shared.users[0]): BankingDashboardActivity {
        var next = SignIn.signIn(user).next
        for (key in listOf("skip_biometric_button", "skip_notification_button", "skip_trust_device_button")) {
            SignIn.clickText(started(next), key)
            next = SignIn.nextStarted()
        }
        check(next.component?.className == BankingDashboardActivity::class.java.name) { "the app opened $next" }
        return reopen(next)
    }

    /** The dashboard of [intent], by default again, the customer still signed in (as a flow's end brings it back). */
    fun reopen(intent: Intent = BankingDashboardActivity.createIntent(RuntimeEnvironment.getApplication())): BankingDashboardActivity {
        val dashboard = start(BankingDashboardActivity::class.java, intent)
        waitUntil { bar(dashboard.window.decorView) != null }
        return dashboard
    }

    /** [dashboard] with the bottom bar's tab [index] selected (1 is payments). */
    fun tab(index: Int, dashboard: BankingDashboardActivity = open()): BankingDashboardActivity =
        dashboard.also { bar(it).selectedItemId = index }

    /** Taps the entry [menu] of the customer's [type] account's manage account. */
    fun manageAccount(type: String, menu: String, dashboard: BankingDashboardActivity = open()) {
        SignIn.click(waitFor(accountDetails(type, dashboard), "manage_account_label"))
        SignIn.click(waitFor(start(ManageAccountActivity::class.java, SignIn.nextStarted()), menu))
    }

    /** The "More" tab's entry titled [title] (a banking text key), tapped on the dashboard of [user]: what it started. */
    fun tapMore(title: String, user: IdentityProvider.User = StubServers.shared.users[0]): Intent =
        open(user).let { tap(tab(bar(it).menu.size() - 1, it), title) }

    /** The screen of the "More" tab's entry [title], once created. */
    fun more(title: String, user: IdentityProvider.User = StubServers.shared.users[0]): FragmentActivity = started(tapMore(title, user))

    /** Privacy and security ("More") of [user], on a Huawei device (the HMS stand-in gives the push token). */
    fun privacy(user: IdentityProvider.User = StubServers.shared.users[0]): FragmentActivity {
        ShadowBuild.setManufacturer("HUAWEI")
        return more("navigation_privacy_and_security", user)
    }

    /** The activity that [intent] (what the app started) names, once created. */
    @Suppress("UNCHECKED_CAST")
    fun started(intent: Intent): FragmentActivity = start(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent)

    /** The home header's mail action (the item with an action view), once shown on [dashboard]. */
    fun mailAction(dashboard: BankingDashboardActivity): MenuItem {
        lateinit var item: MenuItem
        waitUntil {
            val menu = (dashboard.supportFragmentManager.primaryNavigationFragment as? AccountsHomeCardFragment)?.header?.toolbarMenu
                ?: return@waitUntil false
            (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.actionView != null }?.also { item = it } != null
        }
        return item
    }

    /** The details (with its transactions) of the customer's [type] account, opened from its home row. */
    fun accountDetails(type: String, dashboard: BankingDashboardActivity = open()): FragmentHostActivity {
        SignIn.click(waitFor(dashboard, shownIban(type)))
        return start(FragmentHostActivity::class.java, SignIn.nextStarted())
    }

    /** Taps the entry labelled with the banking text [key] on [activity] and returns what it started. */
    fun tap(activity: FragmentActivity, key: String): Intent {
        SignIn.dropStarted()
        SignIn.click(waitFor(activity, LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.BANKING, key)))
        return SignIn.nextStarted()
    }

    /** The bottom bar (found by its type: the bar's container id recurs in the tabs' screens). */
    fun bar(dashboard: BankingDashboardActivity): SBSBottomNavigationView = bar(dashboard.window.decorView)!!

    private fun bar(view: View): SBSBottomNavigationView? = first(view, SBSBottomNavigationView::class.java)

    /** The first view of [type] in [view]'s tree. */
    fun <T : View> first(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { first(view.getChildAt(it), type) }
        else -> null
    }

    /** Starts the activity of [intent] (what the app started) and returns it once created. */
    fun <T : FragmentActivity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /** The next screen the app started, of type [T], once created. */
    inline fun <reified T : FragmentActivity> next(): T = start(T::class.java, SignIn.nextStarted(T::class.java.name))

    /** The first shown view whose text holds [text] (or the label of the text key [text]). */
    fun find(view: View, text: String): TextView? = SignIn.findText(view, SignIn.text(text), whole = false) as? TextView

    fun waitFor(activity: FragmentActivity, text: String): TextView {
        runCatching { waitUntil { find(activity.window.decorView, text) != null } }
            .onFailure { throw AssertionError("\"$text\" not shown; shown: ${activity.window.decorView.texts()}") }
        return find(activity.window.decorView, text)!!
    }

    /** The IBAN of the signed-in customer's account of [type], as the account rows show it. */
    fun shownIban(type: String): String =
        StubServers.shared.banking.accounts.first { it.customerId == "C-1001" && it.productType == type }.iban.chunked(4).joinToString(" ")
}
