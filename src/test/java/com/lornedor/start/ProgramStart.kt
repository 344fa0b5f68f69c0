package com.lornedor.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the program under Robolectric: the Application class and the launcher activity that the
 * manifest names. Each screen it shows is saved as a PNG in target/screens and its texts are printed.
 * Where a screen starts no other, the runner taps the first view showing one of the texts given in
 * -Dstart.taps (comma-separated; a text or an image's content description), in order, as a user would. Run: see README ("Start the program").
 * Not a test (surefire runs it only when named with -Dtest=ProgramStart).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramStart {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        println("application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no launcher activity")
        val taps = System.getProperty("start.taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        val out = File("target/screens").apply { mkdirs() }
        var intent: Intent? = launch
        var screen = 0
        var activity: Activity? = null
        while (screen < MAX_SCREENS) {
            if (intent != null) {
                val component = intent.component ?: intent.resolveActivity(app.packageManager) ?: break
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(component.className) as Class<out Activity>
                activity = Robolectric.buildActivity(type, intent).setup().get()
            }
            val current = activity ?: break
            ShadowLooper.idleMainLooper()
            screen++
            show(current, File(out, "%02d-%s.png".format(screen, current.javaClass.simpleName)))
            intent = shadowOf(app).nextStartedActivity ?: shadowOf(current).nextStartedActivity
            if (intent == null) {
                val text = taps.removeFirstOrNull() ?: break
                val view = findByText(current.window.decorView, text) ?: error("no view shows \"$text\"")
                println("tap: $text")
                view.performClick()
                ShadowLooper.idleMainLooper()
                intent = shadowOf(app).nextStartedActivity ?: shadowOf(current).nextStartedActivity
                if (intent == null) screen-- // the same activity, showing something else
            }
        }
    }

    private fun show(activity: Activity, png: File) {
        val root = activity.window.decorView
        println("screen: ${activity.javaClass.name} -> $png")
        texts(root).forEach { println("  text: $it") }
        val width = root.width.takeIf { it > 0 } ?: 1080
        val height = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun findByText(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        val shown = (view as? TextView)?.text?.toString() ?: view.contentDescription?.toString()
        if (shown?.trim().equals(text, ignoreCase = true)) {
            var clickable: View? = view
            while (clickable != null && !clickable.isClickable) clickable = clickable.parent as? View
            return clickable ?: view
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) findByText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private companion object {
        const val MAX_SCREENS = 12
    }
}
