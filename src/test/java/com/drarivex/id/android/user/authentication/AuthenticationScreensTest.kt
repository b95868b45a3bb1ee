/*
 * Drives the authentication activity under Robolectric through its landing selector, the sign-in
 * form and the sign-up form. It checks navigation, inline field errors, server dialogs and the
 * hand-off to the main navigation activity. Each test begins in start(), which resets app state
 * with AppStart.restart() and waits until the nav host's primary fragment is the selector, so no
 * test sees a session left by another. The screen property looks up the current destination afresh
 * on every access, so every navigation step is followed by AppStart.waitFor before the next click.
 * stop() runs the rest of the lifecycle so no live activity is left behind.
 */
package com.drarivex.id.android.user.authentication

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.drarivex.id.android.user.AppStart
import com.drarivex.id.android.user.AppStart.click
import com.drarivex.id.android.user.AppStart.type
import com.drarivex.id.android.user.R
import com.drarivex.id.android.user.nav.MainNavigationActivity
import com.google.android.material.textfield.TextInputLayout
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.tutorial.TutorialActivity
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The launcher's screens against the stand-in server: landing, sign in, sign up. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationScreensTest {

    /**
     * Set anew in start() for each test; the activity getter reads through it on each access.
     */
    private lateinit var controller: ActivityController<CustomAuthenticationActivity>
    private val activity get() = controller.get()
    /**
     * Goes through the NavHostFragment's child manager because the shown destination is the
     * primary navigation fragment there, not a direct child of the activity; the !! fails the test
     * if navigation has not set one yet.
     */
    private val screen: Fragment
        get() = (activity.supportFragmentManager.findFragmentById(R.id.authentication_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    @Before
    fun start() {
        // The reset has to come before buildActivity, because at setup the activity decides
        // between showing the selector and forwarding a signed-in user, as the second test shows.
        AppStart.restart()
        controller = Robolectric.buildActivity(CustomAuthenticationActivity::class.java).setup()
        // Navigation to the start destination can finish after setup returns, so every test is
        // held here until the selector is current.
        AppStart.waitFor { screen is CustomAuthenticationSelectorFragment }
    }

    @After
    fun stop() {
        // Pause, stop and destroy run in lifecycle order; the signed-in test destroys its own
        // second controller.
        controller.pause().stop().destroy()
    }

    @Test
    fun landingOpensSignInSignUpAndTheTutorial() {
        // The app bar is hidden on the selector and shown once sign-in is reached, so it is
        // checked on both sides of the first navigation.
        assertEquals(View.GONE, activity.appBarLayout.visibility)
        screen.requireView().click(R.id.selector_signin_button)
        AppStart.waitFor { screen is CustomAuthenticationSignin }
        assertEquals(View.VISIBLE, activity.appBarLayout.visibility)
        // Back pops to the selector, so each selector button is tried from the same starting
        // screen.
        activity.onBackPressed()
        AppStart.waitFor { screen is CustomAuthenticationSelectorFragment }
        screen.requireView().click(R.id.selector_signup_button)
        AppStart.waitFor { screen is CustomAuthenticationSignupFragment }
        activity.onBackPressed()
        AppStart.waitFor { screen is CustomAuthenticationSelectorFragment }
        screen.requireView().click(R.id.selector_more_information_button)
        // The tutorial is a separate activity, so it is read from the shadow's queue of started
        // activities rather than from the nav host.
        assertEquals(TutorialActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSignedInUserGoesStraightOnToTheMainScreen() {
        // With a session already present, setup alone is enough: the new activity finishes itself
        // and queues the main activity without any click.
        AppStart.signIn()
        val again = Robolectric.buildActivity(CustomAuthenticationActivity::class.java).setup()
        assertTrue(again.get().isFinishing)
        assertEquals(MainNavigationActivity::class.java.name, shadowOf(again.get()).nextStartedActivity.component!!.className)
        // Only destroy is called on this second controller; the one from start() is still handled
        // by stop().
        again.destroy()
    }

    @Test
    fun signInShowsFieldAndPasswordErrors_resetsAForgottenPassword_thenGoesToTheMainScreen() {
        screen.requireView().click(R.id.selector_signin_button)
        AppStart.waitFor { screen is CustomAuthenticationSignin }
        val view = screen.requireView()
        // the default tenant is used (no account field) and the forgotten password is offered
        assertEquals(View.GONE, view.findViewById<View>(R.id.inputLayout_account).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.textView_signin_forgot_password).visibility)
        // An empty submit fails locally: the email layout shows the mandatory-field error before
        // any server call.
        view.click(R.id.button_submit)
        assertEquals("This field is mandatory.", view.findViewById<TextInputLayout>(R.id.inputLayout_email).error)
        view.type(R.id.editText_email, AppStart.ADA)
        view.type(R.id.editText_password, "wrong")
        // A wrong password reaches the server and its refusal comes back as a dialog, while the
        // earlier inline email error has been cleared because the field now holds a value.
        view.click(R.id.button_submit)
        assertEquals("Wrong email or password.", AppStart.dialogMessage())
        assertNull(view.findViewById<TextInputLayout>(R.id.inputLayout_email).error)
        // The forgotten-password link comes after the email is typed, since the email field has a
        // value only from this point on.
        view.click(R.id.textView_signin_forgot_password)
        assertEquals("An email to reset your password has been sent.", AppStart.dialogMessage())
        // The test observer is attached before the good submit so that the event this submit
        // publishes is recorded.
        val signedIn = RxBus.listen(AuthenticatedUserEvent::class.java).test()

        view.type(R.id.editText_password, AppStart.ADA_PASSWORD)
        view.click(R.id.button_submit)

        // Sign-in completes asynchronously, so the test waits on the observer's count instead of
        // asserting right after the click.
        AppStart.waitFor { signedIn.valueCount() > 0 }
        assertEquals(AppStart.ADA, signedIn.values().first().user!!.email)
        assertTrue(activity.isFinishing)
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainNavigationActivity::class.java.name, main.component!!.className)
        // The flags must be exactly SINGLE_TOP or NEW_TASK; any extra flag would fail this
        // equality.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, main.flags)
    }

    @Test
    fun signUpNeedsAValidEmailACompanyAndALongEnoughPassword_thenRegistersAndSignsIn() {
        screen.requireView().click(R.id.selector_signup_button)
        AppStart.waitFor { screen is CustomAuthenticationSignupFragment }
        val view = screen.requireView()
        // A nanoTime-based address makes each run register a new account, so repeated runs do not
        // reuse an email registered before.
        val email = "new${System.nanoTime()}@drarivex.test"
        view.type(R.id.editText_email, "not an email")
        view.type(R.id.editText_password, "short")
        view.type(R.id.editText_firstname, "Nia")
        view.type(R.id.editText_lastname, "New")
        view.type(R.id.editText_phone, "+33 1 00 00 00 00")
        view.type(R.id.editText_country, "France")
        // Whitespace alone counts as missing: the assertion after the submit expects the mandatory
        // error for it.
        view.type(R.id.editText_company, "   ")
        // Local validation stops this submit, and the email-format and blank-company errors are
        // asserted; the short password is not flagged at this step.
        view.click(R.id.button_submit)
        assertEquals("This email address is not valid.", view.findViewById<TextInputLayout>(R.id.inputLayout_email).error)
        assertEquals("This field is mandatory.", view.findViewById<TextInputLayout>(R.id.inputLayout_company).error)

        // Fixing email and company leaves only the short password, so the next submit reaches the
        // server, which refuses it.
        view.type(R.id.editText_email, email)
        view.type(R.id.editText_company, "Acme")
        view.click(R.id.button_submit)
        // the server refuses the short password: its message, and the form unlocked again
        assertEquals("The password is too short or too simple.", AppStart.dialogMessage())
        // The form is disabled while the request runs, and waiting for a field to become enabled
        // confirms it unlocks after the failure.
        AppStart.waitFor { view.findViewById<View>(R.id.editText_company).isEnabled }

        view.type(R.id.editText_password, "Long-enough-1")
        view.click(R.id.button_submit)

        // Registration and sign-in finish asynchronously; peek waits without consuming the intent,
        // so nextStartedActivity below still returns it.
        AppStart.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainNavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val user = OpenBleamAuth.getInstance().currentUser!!
        assertEquals(email, user.email)
        // The new user carries this label, the company as an additional property, and the country
        // code FR derived from the typed country name.
        assertEquals(listOf("VALIDE"), user.labels)
        assertEquals("Acme", user.additionalProperties.getString("company"))
        assertEquals("FR", user.country)
    }
}
