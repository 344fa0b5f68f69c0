package com.lornedor.start

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import net.openid.appauth.RedirectUriReceiverActivity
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

/**
 * Starts the program under Robolectric: the Application class and the launcher activity that the
 * manifest names. Each screen it shows is saved as a PNG in target/screens and its texts are printed.
 * Each activity the app starts is built and shown in turn (a finished one hands its result back to the
 * one that started it, as on a device); where the app opens a browser (the identity provider's sign-in
 * page), the run plays the browser's part against the stand-in. Where a screen starts no other, the
 * runner takes the next entry of -Dstart.taps (comma-separated), as a user would:
 * a text or an image's content description to tap (on the screen or a dialog/flyout over it), or
 * `type:TEXT`, typed one character a box where the screen shows one box a character (both rows of a
 * PIN screen), else into the first empty field (or the focused one); `type:<sms>` types the code of the last SMS
 * the stand-in sent (the phone's part). The system's file picker and camera hand back a small file the run makes;
 * -Dstart.workflow names the new customers' workflow (the bank's remote config value). Run: see README ("Start the program").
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
                val tap = taps.removeFirstOrNull() ?: break
                if (!act(top.activity, tap)) { taps.add(0, tap); continue } // another screen came first
                println("tap: $tap")
            }
            settle()
            stack.lastOrNull()?.activity?.let { if (!it.isFinishing && shows(it) && shadowOf(app).peekNextStartedActivity() == null) show(it) }
        }
        check(taps.isEmpty()) { "not tapped: $taps" }
        val banking = StubServers.shared.banking // what the run's payments did at the bank stand-in
        banking.payments.forEach { p -> println("stand-in payment: ${p.amount} ${p.currency} ${p.from} -> ${p.to}: ${p.status}") }
        banking.accounts.filter { a -> banking.payments.any { a.id == it.from || a.id == it.to } }.forEach { println("stand-in balance: ${it.id} ${it.iban} ${it.balance}") }
        StubServers.shared.onboarding.customers.values.forEach { println("stand-in onboarding customer: ${it.uuid} ${it.workflowCode} ${it.status}, completed ${it.completed}") }
    }

    /** Builds the activity of [intent] (or plays the browser it names) over the shown ones, as the system does. */
    private fun open(intent: Intent, requestCode: Int) {
        val url = intent.data
        if (intent.action == Intent.ACTION_VIEW && intent.component?.packageName != app.packageName && url?.scheme in listOf("http", "https")) {
            stack.lastOrNull()?.let { pause(it) }
            val redirect = SignIn.browse(url!!)
            println("browser: ${url.host} -> ${redirect.scheme}:")
            return open(Intent(Intent.ACTION_VIEW, redirect).setClass(app, RedirectUriReceiverActivity::class.java), -1)
        }
        if (intent.hasExtra("unique_workflow_code_new_customer")) System.getProperty("start.workflow")?.let { intent.putExtra("unique_workflow_code_new_customer", it) }
        if (intent.action in listOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT, MediaStore.ACTION_IMAGE_CAPTURE)) return pick(intent)
        val component = intent.component ?: intent.resolveActivity(app.packageManager) ?: error("no activity for $intent")
        val existing = stack.indexOfLast { it.activity.javaClass.name == component.className }
        if (existing >= 0 && intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            stack.drop(existing + 1).forEach { close(it) }
            val shown = stack.last()
            pause(shown)
            shown.controller.newIntent(intent)
            return resume(shown)
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().forEach { close(it) }
        stack.lastOrNull()?.let { pause(it) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<out Activity>
        stack += Shown(Robolectric.buildActivity(type, intent).setup(), intent, requestCode)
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
            val now = roots(top).flatMap { texts(it) }.joinToString("|")
            if (now != last) { last = now; since = System.currentTimeMillis() }
            else if (now.isNotEmpty() && System.currentTimeMillis() - since > 1000) return
            Thread.sleep(20)
        }
    }

    /** Taps or types [tap] on [activity] once it shows where; false if another screen starts first. */
    private fun act(activity: Activity, tap: String): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            if (shadowOf(app).peekNextStartedActivity() != null || activity.isFinishing) return false
            val done = if (tap.startsWith("type:")) type(activity, tap.removePrefix("type:")) else roots(activity).firstNotNullOfOrNull { findByText(it, tap) }?.let { clickable(it).performClick() }
            if (done != null) return true
            check(System.currentTimeMillis() < end) { "no view shows \"$tap\"" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Types [typed] as a user does; null while the screen shows no field. */
    private fun type(activity: Activity, typed: String): Unit? {
        val text = if (typed == "<sms>") StubServers.shared.confirmables.smsOutbox.last().code else typed
        val fields = roots(activity).flatMap { SignIn.editTexts(it) }.filter { it.isShown }
        if (fields.isEmpty()) return null
        val boxes = fields.filter { field -> field.filters.any { it is InputFilter.LengthFilter && it.max == 1 } }
        if (boxes.size >= text.length) return boxes.forEachIndexed { i, box -> box.setText(text[i % text.length].toString()) }
        // The first empty field that takes typing (a field left keeps focus on this host), else the focused one.
        val field = fields.firstOrNull { it.isFocusable && it.text.isNullOrEmpty() } ?: fields.firstOrNull { it.isFocused } ?: return null
        field.requestFocus()
        field.setText(text)
        field.clearFocus()
        return Unit
    }

    /** The activity's window and the dialogs and flyouts shown over it, topmost first. */
    private fun roots(activity: Activity): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing && owner(it.context) == activity }.mapNotNull { it.window?.decorView }.reversed() + activity.window.decorView

    private fun owner(context: Context): Activity? = context as? Activity ?: (context as? ContextWrapper)?.baseContext?.let { owner(it) }

    private fun shows(activity: Activity) = (activity.findViewById<ViewGroup>(android.R.id.content)?.childCount ?: 0) > 0

    private fun show(activity: Activity) {
        val texts = roots(activity).flatMap { texts(it) }
        if (lastShown == "${activity.javaClass.name}$texts") return // the same screen as the last PNG
        lastShown = "${activity.javaClass.name}$texts"
        val png = File(out, "%02d-%s.png".format(++screen, activity.javaClass.simpleName))
        println("screen: ${activity.javaClass.name} -> $png")
        texts.forEach { println("  text: $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.takeIf { it > 0 } ?: 1080, root.height.takeIf { it > 0 } ?: 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots(activity).reversed().forEach { it.draw(canvas) } // the dialogs over the screen
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun clickable(view: View): View {
        var clickable: View? = view
        while (clickable != null && !clickable.isClickable) clickable = clickable.parent as? View
        return clickable ?: view
    }

    private fun findByText(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        val shown = (view as? TextView)?.text?.toString() ?: view.contentDescription?.toString()
        if (shown?.trim().equals(text, ignoreCase = true)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findByText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private companion object {
        const val MAX_SCREENS = 40
    }
}
