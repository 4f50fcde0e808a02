package com.meltaza.studymate.platform

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [block] gives a value (work done on IO threads lands there). */
fun <T : Any> await(block: () -> T?): T {
    val end = System.nanoTime() + 30_000_000_000
    while (System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        block()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("condition not met in time")
}
