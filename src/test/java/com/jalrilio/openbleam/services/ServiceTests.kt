/*
 * Shared helpers for Robolectric service tests. startServices resets the server and the static
 * service state before starting the services, so no earlier context, database or session carries
 * over. The await and waitFor helpers pump the main looper until RxJava work posted there delivers
 * a result.
 */
package com.jalrilio.openbleam.services

import android.os.Looper
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.auth.inputs.AuthenticateUserInput
import com.jalrilio.openbleam.services.common.OpenBleamServices
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** The services of a fresh Robolectric application against the shared stand-in server, signed in as Ada if asked. */
fun startServices(signIn: Boolean) {
    StandInServer.fresh()
    // The static context and database are both cleared before initialize, so the start behaves as
    // a first one.
    OpenBleamServices.sAppContext = null
    // sDatabase is reached through reflection and set to null, with a null receiver because the
    // field is static.
    OpenBleamServices::class.java.getDeclaredField("sDatabase").apply { isAccessible = true }.set(null, null)
    OpenBleamServices.initialize(RuntimeEnvironment.getApplication(), "drarivex")
    if (signIn) {
        OpenBleamAuth.getInstance().authenticate(AuthenticateUserInput.Builder().account("drarivex")
            .email("ada@drarivex.test").password("Lovelace-1815").build()).await().assertValueCount(1)
    }
}

/** Runs the main looper until done, for at most 20 s. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idle runs the tasks already posted to the main looper, and the short sleep gives
        // background threads time to post more. The check throws IllegalStateException once 20 s
        // have passed.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * A Single ends with either one value or one error, so the wait stops at the first of either.
 */
fun <T> Single<T>.await(): TestObserver<T> = test().also { o -> waitFor { o.valueCount() + o.errorCount() > 0 } }

/**
 * An Observable may emit several values, so the wait stops only on completion or error.
 */
fun <T> Observable<T>.await(): TestObserver<T> = test().also { o -> waitFor { o.isTerminated } }
