package com.jalrilio.mdk

import com.jalrilio.mdk.cover.CoverView
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** Polls until the condition holds; fails after five seconds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** A ready CoverView that records each call as "name arg1 arg2 …". */
fun recordingCoverView(calls: MutableList<String> = CopyOnWriteArrayList()): Pair<CoverView, MutableList<String>> {
    val view = Proxy.newProxyInstance(CoverView::class.java.classLoader, arrayOf(CoverView::class.java)) { _, method, args ->
        calls += (listOf(method.name) + (args ?: emptyArray()).map { if (it is DoubleArray) it.toList() else it }).joinToString(" ")
        if (method.name == "isReady") true else null
    } as CoverView
    return view to calls
}
