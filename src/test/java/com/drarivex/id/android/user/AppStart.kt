package com.drarivex.id.android.user

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.auth.inputs.AuthenticateUserInput
import com.jalrilio.openbleam.services.common.OpenBleamServices
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer

/**
 * The app's start run again on fresh services state (Robolectric keeps the app's static state from one
 * test to the next), against the stand-in server; and the waits and looks the screen tests share.
 */
object AppStart {

    const val ADA = "ada@drarivex.test"
    const val ADA_PASSWORD = "Lovelace-1815"
    private val database = OpenBleamServices::class.java.getDeclaredField("sDatabase").apply { isAccessible = true }

    fun restart(): IdDrarivexApp {
        StandInServer.shared()
        OpenBleamServices.sAppContext = null
        database.set(null, null)
        return (RuntimeEnvironment.getApplication() as IdDrarivexApp).apply { onCreate() }
    }

    /** Signs whoever is signed in out, then email in. */
    fun signIn(email: String = ADA, password: String = ADA_PASSWORD) {
        OpenBleamAuth.getInstance().signOut(false).blockingGet()
        waitFor { OpenBleamAuth.getInstance().currentUser == null }
        val signIn = OpenBleamAuth.getInstance().authenticate(
            AuthenticateUserInput.Builder().account("drarivex").email(email).password(password).build()).test()
        waitFor { signIn.isTerminated && OpenBleamAuth.getInstance().currentUser?.email == email }
    }

    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The message of the dialog last shown, once one is. */
    fun dialogMessage(): String {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
            .also { ShadowDialog.getLatestDialog().dismiss() }
    }

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
}
