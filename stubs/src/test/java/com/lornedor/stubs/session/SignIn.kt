// Signs the booted app in as a user does: the landing page's "login", the browser's part, then the app PIN.
package com.lornedor.stubs.session

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSessionToken
import com.lornedor.foundation.apppin.createpin.view.CreateAppPinActivity
import com.lornedor.foundation.apppin.unlockapppin.view.UnlockAppPinActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.landingpage.view.LandingPageActivity
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.smsverification.ui.SMSVerificationActivity
import com.lornedor.stubs.server.IdentityProvider
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.waitUntil
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

object SignIn {

    /** A PIN the app's rules accept (six digits, no repeated digit, no ascending run). */
    const val PIN = "246813"

    /** What a signed-in test gets: who signed in, the app PIN, and the screen the app opened next. */
    class Result(val user: IdentityProvider.User, val pin: String, val next: Intent)

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** Signs [user] in from the landing page and creates the app PIN [pin]; [Result.next] is the screen the app opens after it. */
    fun signIn(user: IdentityProvider.User = StubServers.shared.users[0], pin: String = PIN): Result {
        val createPin = signInUntilPin(user)
        val activity = Robolectric.buildActivity(CreateAppPinActivity::class.java, createPin).setup().get()
        enterPin(activity, pin)
        clickText(activity, "save_pin_button")
        return Result(user, pin, nextStarted())
    }

    /** The code flow and the token exchange only: the screen the landing page opens next (the PIN's, for a customer). */
    fun signInUntilPin(user: IdentityProvider.User = StubServers.shared.users[0]): Intent {
        installBrowser()
        val landing = Robolectric.buildActivity(LandingPageActivity::class.java).setup().get()
        clickText(landing, "perform_login_button")
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java,
            nextStarted(AuthorizationManagementActivity::class.java.name)).setup()
        val browser = nextStarted()
        val redirect = browse(browser.data!!.buildUpon().appendQueryParameter("login_hint", user.username).build())
        Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, redirect)).setup()
        management.pause().newIntent(nextStarted(AuthorizationManagementActivity::class.java.name)).resume()
        val completion = nextStarted(LandingPageActivity::class.java.name)
        Robolectric.buildActivity(LandingPageActivity::class.java, completion).setup()
        return nextStarted()
    }

    /** A browser installed on the device for AppAuth, with its Custom Tabs service. */
    fun installBrowser() {
        val browser = ComponentName("org.stub.browser", "org.stub.browser.BrowserActivity")
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = browser.packageName
            signatures = arrayOf(Signature(ByteArray(16) { it.toByte() }))
            applicationInfo = ApplicationInfo().apply { packageName = browser.packageName }
        })
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
        val tabs = ComponentName(browser.packageName, "org.stub.browser.TabsService")
        val bind = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(browser.packageName)
        packages.addServiceIfNotPresent(tabs)
        packages.addIntentFilterForService(tabs, IntentFilter(bind.action))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, tabs, BrowserTabs().onBind(bind))
    }

    /** The browser's Custom Tabs service: it takes the sessions the app opens. */
    private class BrowserTabs : CustomTabsService() {
        override fun warmup(flags: Long) = true
        override fun newSession(session: CustomTabsSessionToken) = true
        override fun mayLaunchUrl(session: CustomTabsSessionToken, url: Uri?, extras: Bundle?, others: List<Bundle>?) = false
        override fun extraCommand(name: String, args: Bundle?): Bundle? = null
        override fun updateVisuals(session: CustomTabsSessionToken, bundle: Bundle?) = false
        override fun requestPostMessageChannel(session: CustomTabsSessionToken, origin: Uri) = false
        override fun postMessage(session: CustomTabsSessionToken, message: String, extras: Bundle?) = RESULT_FAILURE_DISALLOWED
        override fun validateRelationship(session: CustomTabsSessionToken, relation: Int, origin: Uri, extras: Bundle?) = false
        override fun receiveFile(session: CustomTabsSessionToken, uri: Uri, purpose: Int, extras: Bundle?) = false
    }

    /** The browser's part: opens [url] and returns where the identity provider redirects to. */
    fun browse(url: Uri): Uri {
        val connection = URL(url.toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        try {
            check(connection.responseCode == 302) { "authorization answered ${connection.responseCode}" }
            return Uri.parse(connection.getHeaderField("Location"))
        } finally {
            connection.disconnect()
        }
    }

    /** Waits for the next started activity (of [className], when given), skipping none. */
    fun nextStarted(className: String? = null): Intent {
        var intent: Intent? = null
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        if (className != null) check(intent!!.component?.className == className) { "expected $className, started $intent" }
        return intent!!
    }

    /** The text of [key] (placeholders filled by [args]) as the screens show it, else [key]. */
    fun text(key: String, vararg args: Any?): String = listOf(LowCodeController.PACKAGE.FOUNDATION, LowCodeController.PACKAGE.BANKING,
        LowCodeController.PACKAGE.ONBOARDING).map { LocalizationUtils.getLocalizedString(it, key, *args) }.firstOrNull { it != key } ?: key

    /** Taps the view showing the text of [key] on [activity] or on a dialog (flyout) it shows, once one shows. */
    fun clickText(activity: Activity, key: String) {
        var view: View? = null
        runCatching { waitUntil { view = shown(activity, key); view != null } }
            .onFailure { error("no view shows ${text(key)}; shown: ${activity.window.decorView.texts()}") }
        click(view!!)
    }

    /** Clicks the nearest clickable view that holds [view] (a row of a list). */
    fun click(view: View): Boolean {
        var clickable: View? = view
        while (clickable != null && !clickable.isClickable) clickable = clickable.parent as? View
        return (clickable ?: view).performClick()
    }

    /** Drops the starts not taken yet. */
    fun dropStarted() { while (shadowOf(app).nextStartedActivity != null) Unit }

    /** A confirmation on an untrusted device: the app PIN, then the SMS code sent after [smsBefore] messages. */
    fun confirmWithPinAndSms(screen: Activity, pin: String, smsBefore: Int) {
        val outbox = StubServers.shared.confirmables.smsOutbox
        unlockWithPin(screen, pin)
        val smsStep = nextStarted(SMSVerificationActivity::class.java.name)
        val sms = Robolectric.buildActivity(SMSVerificationActivity::class.java, smsStep).setup().get()
        waitUntil { outbox.size > smsBefore && editTexts(sms.window.decorView).isNotEmpty() }
        editTexts(sms.window.decorView)[0].setText(outbox.last().code)
        clickText(sms, "verify_otp_button")
        waitUntil { sms.isFinishing }
        shadowOf(screen).receiveResult(smsStep, shadowOf(sms).resultCode, shadowOf(sms).resultIntent)
    }

    /** The app PIN step that [screen] started: [pin] typed, the step's result handed back to [screen]. */
    fun unlockWithPin(screen: Activity, pin: String = PIN) {
        val pinStep = nextStarted(UnlockAppPinActivity::class.java.name)
        val unlock = Robolectric.buildActivity(UnlockAppPinActivity::class.java, pinStep).setup().get()
        enterPin(unlock, pin)
        waitUntil { unlock.isFinishing }
        shadowOf(screen).receiveResult(pinStep, shadowOf(unlock).resultCode, shadowOf(unlock).resultIntent)
    }

    /** Taps [keys] in turn on [screen], then confirms the action with the app PIN and the SMS code. */
    fun tapAndConfirm(screen: Activity, vararg keys: String, pin: String = PIN) = confirmAfter(screen, pin) {
        keys.forEach { clickText(screen, it) }
    }

    /** Runs [tap] (what starts a confirmable action on [screen]), then confirms it with the app PIN and the SMS code. */
    fun confirmAfter(screen: Activity, pin: String = PIN, tap: () -> Unit) {
        val smsBefore = StubServers.shared.confirmables.smsOutbox.size
        tap()
        confirmWithPinAndSms(screen, pin, smsBefore)
    }

    /** Types [pin] into every row of the screen's PIN boxes (one digit a box), once they show. */
    fun enterPin(activity: Activity, pin: String) {
        waitUntil { editTexts(activity.window.decorView).size >= pin.length }
        editTexts(activity.window.decorView).forEachIndexed { i, box -> box.setText(pin[i % pin.length].toString()) }
    }

    fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The view showing the text of [key] on [activity] or on a dialog shown over it, if any. */
    fun shown(activity: Activity, key: String, vararg args: Any?): View? =
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView })
            .firstNotNullOfOrNull { findText(it, text(key, *args)) }

    /** The first shown view whose text or content description is [text] (any case), or holds it when not [whole]. */
    fun findText(view: View, text: String, whole: Boolean = true): View? {
        if (view.visibility != View.VISIBLE) return null
        val shown = ((view as? TextView)?.text ?: view.contentDescription?.takeIf { whole })?.toString()?.trim()
        if (shown != null && if (whole) shown.equals(text.trim(), ignoreCase = true) else text in shown) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text, whole)?.let { return it }
        return null
    }
}

/** Every text shown in this view's tree, in order. */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOfNotNull(text?.toString()?.takeIf { it.isNotBlank() })
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
