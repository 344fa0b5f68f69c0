package com.lornedor.start

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.provider.Settings
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.InputFilter
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.textfield.TextInputLayout
import com.lornedor.dbs.app.custom.qrcode.QrCamera
import com.lornedor.dbs.app.custom.qrcode.scanner.ui.QRCodeScanActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.session.texts
import com.lornedor.stubs.waitUntil
import net.openid.appauth.RedirectUriReceiverActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/**
 * Starts the program under Robolectric (the manifest's Application and launcher), saves each screen as a PNG in
 * target/screens and plays the browser and the user's -Dstart.taps: see README ("Start the program").
 * Not a test (surefire runs it only when named with -Dtest=ProgramStart).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramStart {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val out = File("target/screens").apply { mkdirs() }
    private var screen = 0
    private var lastShown = ""

    /** A shown activity, the intent that started it and the request code its result goes back with. */
    private class Shown(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var paused = false
    }
    private val stack = mutableListOf<Shown>()

    @Test
    fun start() {
        println("application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no launcher activity")
        val taps = System.getProperty("start.taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        SignIn.installBrowser()
        open(launch, -1)
        settle()
        stack.lastOrNull()?.activity?.let { if (shows(it)) show(it) }
        while (screen < MAX_SCREENS) {
            stack.dropLast(1).filter { it.activity.isFinishing }.forEach { close(it) }
            val top = stack.lastOrNull() ?: break
            if (shadowOf(app).peekNextStartedActivity() != null) {
                val intent = shadowOf(app).nextStartedActivity
                open(intent, shadowOf(top.activity).nextStartedActivityForResult?.requestCode ?: -1)
            } else if (top.activity.isFinishing) {
                close(top)
                val caller = stack.lastOrNull() ?: break
                if (top.requestCode >= 0) shadowOf(caller.activity).receiveResult(top.intent, shadowOf(top.activity).resultCode, shadowOf(top.activity).resultIntent)
                resume(caller)
            } else {
                val tap = taps.removeFirstOrNull() ?: if (startsWithin(5000)) continue else break
                if (!act(top.activity, tap)) { taps.add(0, tap); continue } // another screen came first
                println("tap: $tap")
            }
            settle()
            stack.lastOrNull()?.activity?.let { if (!it.isFinishing && shows(it) && shadowOf(app).peekNextStartedActivity() == null) show(it) }
        }
        check(taps.isEmpty()) { "not tapped: $taps" }
        val banking = StubServers.shared.banking // what the run's payments did at the bank stand-in
        banking.payments.forEach { p -> println("stand-in payment: ${p.amount} ${p.currency} ${p.from} -> ${p.to}: ${p.status}") }
        banking.payments.filter { it.frequency != null }.forEach { p -> println("stand-in standing order: ${p.frequency} from ${p.executionDate}, ${p.amount} ${p.currency} ${p.from} -> ${p.to}: ${p.status}") }
        StubServers.shared.outside.bills.filter { it.paidBy != null }.forEach { println("stand-in paid bill: ${it.invoiceId} ${it.providerName} ${it.customerCode} ${it.customerName}") }
        banking.transactions.filter { it.type == "bill_payment" }.forEach { println("stand-in bill payment: ${it.amount} ${it.currency} ${it.accountId}: ${it.subject}") }
        banking.accounts.filter { a -> banking.payments.any { a.id == it.from || a.id == it.to || a.accountNo == it.to } || banking.transactions.any { it.accountId == a.id && it.type == "bill_payment" } }.forEach { println("stand-in balance: ${it.id} ${it.iban} ${it.balance}") }
        StubServers.shared.gateway.messages.values.flatten().filter { it.fromCustomer }.forEach { println("stand-in message: ${it.categoryId} ${it.threadId}: ${it.content}") }
        StubServers.shared.idp.completedActions.forEach { println("stand-in required action done: ${it.first} ${it.second}") }
        StubServers.shared.onboarding.customers.values.filter { it.completed.isNotEmpty() }.forEach { println("stand-in onboarding customer: ${it.uuid} ${it.workflowCode} ${it.status}, completed ${it.completed}") }
    }

    /** Builds the activity of [intent] (or plays the browser or other app it names) over the shown ones, as the system does. */
    private fun open(intent: Intent, requestCode: Int) {
        val url = intent.data
        if (intent.action == Intent.ACTION_VIEW && intent.component?.packageName != app.packageName && url?.scheme in listOf("http", "https")) {
            stack.lastOrNull()?.let { pause(it) }
            val redirect = SignIn.browse(System.getProperty("start.user")?.let { url!!.buildUpon().appendQueryParameter("login_hint", it).build() } ?: url!!)
            println("browser: ${url.host} -> ${redirect.scheme}://${redirect.host}")
            return open(Intent(Intent.ACTION_VIEW, redirect).apply { if (resolveActivity(app.packageManager) == null) setClass(app, RedirectUriReceiverActivity::class.java) }, -1)
        }
        if (intent.action == REQUEST_PERMISSIONS) return askPermissions(intent)
        if (intent.action == "android.settings.APP_NOTIFICATION_SETTINGS") return notificationSettings(intent)
        if (intent.action in listOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT, MediaStore.ACTION_IMAGE_CAPTURE)) return pick(intent)
        val component = (intent.component ?: intent.resolveActivity(app.packageManager))?.takeIf { it.packageName == app.packageName }
            ?: return otherApp(intent, requestCode)
        val existing = stack.indexOfLast { it.activity.javaClass.name == component.className }
        if (existing >= 0 && intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            stack.drop(existing + 1).forEach { close(it) }
            val shown = stack.last()
            // cleared to without FLAG_ACTIVITY_SINGLE_TOP, a standard activity is finished and made anew with the intent
            if (intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP == 0 && app.packageManager.getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_MULTIPLE) close(shown)
            else {
                pause(shown)
                shown.controller.newIntent(intent)
                return resume(shown)
            }
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().forEach { close(it) }
        // FLAG_ACTIVITY_FORWARD_RESULT: the starter's result target (its request) gets this one's result
        val forward = stack.lastOrNull()?.takeIf { intent.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0 }
        stack.lastOrNull()?.let { pause(it) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<out Activity>
        stack += Shown(Robolectric.buildActivity(type, intent).setup(), forward?.intent ?: intent, forward?.requestCode ?: requestCode)
    }

    /** Plays the other app the system hands [intent] to (for a chooser, the one it wraps): prints what it gets, and the user comes back. */
    private fun otherApp(intent: Intent, requestCode: Int) {
        val shown = stack.last()
        pause(shown)
        val handed = if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!! else intent
        val stream = handed.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)?.let { uri -> // as the app's FileProvider serves it
            app.contentResolver.query(uri, null, null, null, null)!!.use { it.moveToFirst()
                "$uri (${it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))}, ${app.contentResolver.getType(uri)}, ${it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE))} bytes)" }
        }
        val chooser = if (handed !== intent) "${intent.action} -> " else ""
        println("other app: $chooser${handed.action} ${handed.data ?: stream ?: handed.getStringExtra(Intent.EXTRA_TEXT)}${handed.`package`?.let { " ($it)" } ?: ""}, back")
        if (requestCode >= 0) shadowOf(shown.activity).receiveResult(intent, Activity.RESULT_CANCELED, null)
        resume(shown)
    }

    /** The system's file picker or camera: a small file the run makes (a PDF, else a PNG), handed back as the picked or taken document. */
    private fun pick(intent: Intent) {
        val file = File(app.cacheDir, if (intent.type == "application/pdf") "picked.pdf" else "picked.png")
        val bytes = if (file.extension == "pdf") "%PDF-1.4\n%%EOF\n".toByteArray() else java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)
        if (out != null) app.contentResolver.openOutputStream(out)!!.use { it.write(bytes) } else file.writeBytes(bytes)
        val picked = out ?: FileProvider.getUriForFile(app, "${app.packageName}.sbsfoundation.file_provider", file)
        println("picker: ${intent.action} -> $picked")
        shadowOf(stack.last().activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(picked).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    private fun pause(shown: Shown) { if (!shown.paused) shown.controller.pause(); shown.paused = true }
    private fun resume(shown: Shown) { if (shown.paused) shown.controller.resume(); shown.paused = false }
    private fun close(shown: Shown) {
        stack.remove(shown)
        runCatching { pause(shown); shown.controller.stop().destroy() }
    }

    /** Idles the app until a screen starts or finishes, or what it shows (once anything) stays the same for a second (at most 10 s). */
    private fun settle() {
        var last = ""
        var since = System.currentTimeMillis()
        val end = since + 10000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            val top = stack.lastOrNull()?.activity ?: return
            if (shadowOf(app).peekNextStartedActivity() != null || top.isFinishing) return
            val now = roots(top).flatMap { it.texts() }.joinToString("|")
            if (now != last) { last = now; since = System.currentTimeMillis() }
            else if (now.isNotEmpty() && System.currentTimeMillis() - since > 1000) return
            Thread.sleep(20)
        }
    }

    /** Idles the app up to [ms] for a screen it starts or finishes a moment later (e.g. once a server answered); true if one does. */
    private fun startsWithin(ms: Long): Boolean =
        runCatching { waitUntil(ms) { shadowOf(app).peekNextStartedActivity() != null || stack.last().activity.isFinishing } }.isSuccess

    /** Taps or types [tap] on [activity] once it shows where; false if another screen starts first. */
    private fun act(activity: Activity, tap: String): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            if (shadowOf(app).peekNextStartedActivity() != null || activity.isFinishing) return false
            val done = when {
                asked != null -> answerPermissions(tap)
                tap.startsWith("type:") -> type(activity, tap.removePrefix("type:"))
                tap.startsWith("scan:") -> scan(activity, tap.removePrefix("scan:"))
                else -> roots(activity).firstNotNullOfOrNull { tappable(it, tap) ?: SignIn.findText(it, tap) ?: hinted(it, tap) }
                    ?.let { touched = it as? EditText ?: labelled(it); touched?.let { field -> touch(field) } ?: SignIn.click(it) }
                    ?: tapIcon(activity, tap)
            }
            if (done != null) return true
            check(System.currentTimeMillis() < end) { "no view shows \"$tap\"" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Types [typed] as a user does; null while the screen shows no field. */
    private fun type(activity: Activity, typed: String): Unit? {
        val text = if (typed == "<sms>") StubServers.shared.confirmables.smsOutbox.last().code else typed
        ShadowDialog.getShownDialogs().filterIsInstance<DatePickerDialog>().lastOrNull { it.isShowing && owner(it.context) == activity }?.let { dialog ->
            val day = LocalDate.parse(text) // the finger on that day of the calendar
            dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            return check(dialog.datePicker.let { LocalDate.of(it.year, it.month + 1, it.dayOfMonth) } == day) { "the calendar offers no $day" }
        }
        val fields = roots(activity).flatMap { SignIn.editTexts(it) }.filter { it.isShown }
        if (fields.isEmpty()) return null
        val boxes = fields.filter { field -> field.filters.any { it is InputFilter.LengthFilter && it.max == 1 } }
        if (boxes.size >= text.length) return boxes.forEachIndexed { i, box -> box.setText(text[i % text.length].toString()) }
        // The field a tap on its label focused, else the first empty field that takes typing (a field left keeps focus on this host), else the focused one.
        val field = touched?.takeIf { it in fields && it.isFocused } ?: fields.firstOrNull { it.isFocusable && it.text.isNullOrEmpty() } ?: fields.firstOrNull { it.isFocused } ?: return null
        touch(field) // the finger on the field first: a field may open another screen on a touch
        ShadowLooper.idleMainLooper()
        if (shadowOf(app).peekNextStartedActivity() != null) return null
        field.requestFocus()
        field.setText(text)
        field.clearFocus()
        ShadowLooper.idleMainLooper(TYPING_MS, TimeUnit.MILLISECONDS) // typing takes the user a moment (a search field waits for a pause)
        return Unit
    }

    /** The activity's window and the dialogs and flyouts shown over it, topmost first. */
    private fun roots(activity: Activity): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing && owner(it.context) == activity }.mapNotNull { it.window?.decorView }.reversed() + activity.window.decorView

    private fun owner(context: Context): Activity? = context as? Activity ?: (context as? ContextWrapper)?.baseContext?.let { owner(it) }

    private fun shows(activity: Activity) = (activity.findViewById<ViewGroup>(android.R.id.content)?.childCount ?: 0) > 0

    private fun show(activity: Activity) {
        val texts = roots(activity).flatMap { it.texts() }
        if (lastShown == "${activity.javaClass.name}$texts") return // the same screen as the last PNG
        lastShown = "${activity.javaClass.name}$texts"
        val png = File(out, "%02d-%s.png".format(++screen, activity.javaClass.simpleName))
        println("screen: ${activity.javaClass.name} -> $png")
        texts.forEach { println("  text: $it") }
        roots(activity).flatMap { icons(it) }.map { it.second }.forEach { println("  icon: ${it.contentDescription}") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.takeIf { it > 0 } ?: 1080, root.height.takeIf { it > 0 } ?: 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots(activity).reversed().forEach { it.draw(canvas) } // the dialogs over the screen
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Where [text] shows more than once under [view], the one that is a button (a clickable view), if any. */
    private fun tappable(view: View, text: String): View? = if (view.visibility != View.VISIBLE) null
        else SignIn.findText(view, text)?.takeIf { it.isClickable } ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { tappable(group.getChildAt(it), text) } }

    /** The field that the last tap touched (by itself or its label); the next type: goes into it while it keeps the focus. */
    private var touched: EditText? = null

    /** The shown field under [view] whose hint (its own or its TextInputLayout's) is [text], if any. */
    private fun hinted(view: View, text: String): EditText? = SignIn.editTexts(view).firstOrNull { field -> field.isShown &&
        (field.hint ?: generateSequence(field.parent) { it.parent }.filterIsInstance<TextInputLayout>().firstOrNull()?.hint)?.toString()?.trim().equals(text.trim(), ignoreCase = true) }

    /**
     * The field that the label or hint [label] (a text no button holds) names: the only field of the nearest group holding one
     * (a form field's label, field and hint), else the field right after the label (a form row's label and its field).
     */
    private fun labelled(label: View): EditText? {
        if (label.isClickable) return null
        var group = label.parent as? ViewGroup
        while (group != null && !group.isClickable) {
            val fields = SignIn.editTexts(group).filter { it.isShown }
            if (fields.isNotEmpty()) return fields.singleOrNull()
                ?: views(group).dropWhile { it != label }.drop(1).firstOrNull { it.isShown && (it is EditText || it is TextView && !it.text.isNullOrBlank()) } as? EditText
            group = group.parent as? ViewGroup
        }
        return null
    }

    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** A finger's touch on [view]: down and up at its middle. */
    private fun touch(view: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        val now = SystemClock.uptimeMillis()
        MotionEvent.obtain(now, now, it, view.width / 2f, view.height / 2f, 0).apply { view.dispatchTouchEvent(this) }.recycle()
    }

    /** The header icons under [view]: the items with a content description of the shown toolbar menus. */
    private fun icons(view: View): List<Pair<ActionMenuView, MenuItem>> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ActionMenuView -> (0 until view.menu.size()).map { view to view.menu.getItem(it) }.filter { it.second.isVisible && it.second.contentDescription != null }
        view is ViewGroup -> (0 until view.childCount).flatMap { icons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the header icon whose content description is [name]: its action view, else the menu's item. */
    private fun tapIcon(activity: Activity, name: String): Unit? {
        val (bar, item) = roots(activity).flatMap { icons(it) }.firstOrNull { it.second.contentDescription.toString().equals(name, ignoreCase = true) } ?: return null
        item.actionView?.let { return touch(it) }
        bar.menu.performIdentifierAction(item.itemId, 0)
        return Unit
    }

    /** The permission request the system shows over the screen that asked, waiting for Allow or Don't allow. */
    private var asked: Pair<Shown, Intent>? = null

    /** Plays the system's permission dialog: the screen that asked pauses under it until the user answers. */
    private fun askPermissions(intent: Intent) {
        val shown = stack.last()
        pause(shown)
        asked = shown to intent
        println("system: permission dialog for ${intent.getStringArrayExtra(PERMISSION_NAMES)?.toList()}: Allow / Don't allow")
    }

    /** The user's answer to the permission dialog, handed back to the screen that asked as the system does. */
    private fun answerPermissions(tap: String): Unit? {
        val allow = when (tap.lowercase()) { "allow" -> true; "don't allow" -> false; else -> return null }
        val (shown, intent) = asked!!
        asked = null
        val names = intent.getStringArrayExtra(PERMISSION_NAMES) ?: emptyArray()
        if (allow) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
        val results = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(shown.activity).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results))
        resume(shown)
        return Unit
    }

    /** Plays the system's notification settings of the app: the user turns its notifications on and comes back. */
    private fun notificationSettings(intent: Intent) {
        val shown = stack.last()
        pause(shown)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        println("system: notification settings of ${intent.getStringExtra(Settings.EXTRA_APP_PACKAGE)}: notifications turned on, back")
        resume(shown)
    }

    /** Plays the camera: the scan screen's analyzer gets a frame showing a QR code of [text]. */
    private fun scan(activity: Activity, text: String): Unit? {
        if (activity !is QRCodeScanActivity) return null
        check(QrCamera.show(activity, if (text == "<merchant>") QrCamera.merchantQr(activity, null) else text)) { "the analyzer kept the frame" }
        return Unit
    }

    companion object {
        /** -Dstart.workflow: the bank's remote config value for new customers, published before the app starts. */
        @JvmStatic @BeforeClass fun publishWorkflow() { System.getProperty("start.workflow")?.let { System.setProperty("remoteconfig.unique_workflow_code", it) } }
        const val MAX_SCREENS = 40
        const val TYPING_MS = 1500L
        const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }
}
