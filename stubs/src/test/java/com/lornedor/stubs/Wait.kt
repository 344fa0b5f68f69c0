// Waits for work on background threads (OkHttp, coroutines) in a Robolectric test: idles the main
// looper until the condition holds, for at most ten seconds.
package com.lornedor.stubs

import android.os.Looper
import org.robolectric.Shadows.shadowOf

fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
