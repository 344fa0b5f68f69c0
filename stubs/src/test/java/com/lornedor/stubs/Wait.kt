package com.lornedor.stubs

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until [c] holds (network calls run on background threads); fails after 10 s. */
fun waitUntil(c: () -> Boolean) { val end = System.currentTimeMillis() + 10000; while (!c()) { check(System.currentTimeMillis() < end); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
