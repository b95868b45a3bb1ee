/*
 * Robolectric UI tests for three screens, with AppStart.restart() resetting the app's start-up
 * configuration before each test. The about page must show its image, version and legal texts and
 * open each contact and social link as an ACTION_VIEW intent. The tutorial pager must go through
 * four pages with next, back and skip, and must survive recreation. The sign-up identity fragment
 * must open its terms and policy links, accept a first and last name, and finish its host activity
 * once submitted. Clicks and typing go through AppStart's click and type extensions on a view.
 */
package com.jalrilio.openbleam.features

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.drarivex.id.android.user.AppStart
import com.drarivex.id.android.user.AppStart.click
import com.drarivex.id.android.user.AppStart.type
import com.drarivex.id.android.user.R
import com.jalrilio.openbleam.features.about.AboutActivity
import com.jalrilio.openbleam.features.auth.signup.identity.AuthenticationSignupIdentityFragment
import com.jalrilio.openbleam.features.tutorial.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** About, tutorial and the sign-up identity screen, as the app configures them at start. */
@RunWith(RobolectricTestRunner::class)
class AboutTutorialSignupIdentityTest {

    @Before
    fun start() {
        // Runs before each test so each screen is built from the start-up configuration rather
        // than from state left by an earlier test.
        AppStart.restart()
    }

    @Test
    fun aboutShowsTheConfiguredPageAndOpensItsLinks() {
        val activity = Robolectric.setupActivity(AboutActivity::class.java)
        val view = activity.findViewById<View>(R.id.contentFrame)
        assertEquals(R.drawable.about_image, shadowOf(view.findViewById<ImageView>(R.id.imageView_about).drawable).createdFromResId)
        // The expected text contains the literal null where a library version would appear.
        assertEquals("Version 2.1.2 (library null)", view.findViewById<TextView>(R.id.textView_about_version).text.toString())
        assertEquals("Terms and conditions", view.findViewById<TextView>(R.id.textView_about_terms).text.toString())
        assertEquals("© Drarivex. All rights reserved.", view.findViewById<TextView>(R.id.textView_about_rights).text.toString())
        for ((id, url) in listOf(R.id.textView_about_contact to R.string.about_contact_url, R.id.textView_about_website to R.string.about_website_url,
                R.id.imageButton_about_linkedin to R.string.about_linkedin_url, R.id.imageButton_about_twitter to R.string.about_twitter_url,
                R.id.imageButton_about_youtube to R.string.about_youtube_url)) {
            // Each click must start one activity, and nextStartedActivity consumes that intent so
            // the next loop step sees only its own.
            view.click(id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // The intent's data must equal the URL string resource paired with the clicked view.
            assertEquals(activity.getString(url), intent.dataString)
        }
    }

    @Test
    fun tutorialGoesThroughFourPages_backSkipAndStart() {
        val activity = Robolectric.setupActivity(TutorialActivity::class.java)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        val title = activity.findViewById<TextView>(R.id.textView_tutorial_title)
        val next = activity.findViewById<Button>(R.id.button_tutorial_footer_next)
        assertEquals("Scan", title.text.toString())
        // Three clicks from page 0 reach the last page, index 3, where the next button reads Start
        // and skip is hidden.
        repeat(3) { next.performClick() }
        assertEquals(3, pager.currentItem)
        assertEquals("Account", title.text.toString())
        assertEquals("Start", next.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_tutorial_footer_skip).visibility)
        // Back moves one page earlier instead of closing the screen, and the button reads Next
        // again.
        activity.onBackPressed()
        assertEquals(2, pager.currentItem)
        assertEquals("Next", next.text.toString())
        next.performClick()
        // From page 2, the first click reaches the last page and the second click, on Start,
        // finishes the activity.
        next.performClick()
        assertTrue(activity.isFinishing)

        val skipped = Robolectric.setupActivity(TutorialActivity::class.java)
        assertFalse(skipped.isFinishing)
        // Skip finishes the tutorial straight from the first page.
        skipped.findViewById<View>(R.id.button_tutorial_footer_skip).performClick()
        assertTrue(skipped.isFinishing)

        // a rotation restores the pages, which keep their own layouts
        val rotated = Robolectric.buildActivity(TutorialActivity::class.java).setup().recreate().get()
        assertEquals("Scan", rotated.findViewById<TextView>(R.id.textView_tutorial_title).text.toString())
        assertEquals(4, rotated.findViewById<ViewPager>(R.id.viewpager).childCount)
    }

    @Test
    fun signupIdentityRegistersTheNamesAndOpensTermsAndPolicy() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the activity before setup, so the fragment's views inflate with
        // AppTheme.
        val activity = controller.get().apply { setTheme(R.style.AppTheme) }
        controller.setup()
        // A nanoTime suffix gives each run a different email address.
        val email = "identity${System.nanoTime()}@drarivex.test"
        val fragment = AuthenticationSignupIdentityFragment().apply {
            // The fragment reads the email and password from its arguments under these keys.
            arguments = Bundle().apply { putString("email", email); putString("password", "Long-enough-1") }
        }
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        view.click(R.id.textView_signup_terms)
        assertEquals(activity.getString(R.string.signup_terms_url), shadowOf(activity).nextStartedActivity.dataString)
        view.click(R.id.textView_signup_policy)
        assertEquals(activity.getString(R.string.signup_policy_url), shadowOf(activity).nextStartedActivity.dataString)
        view.type(R.id.editText_firstname, "Ida")
        view.type(R.id.editText_lastname, "Dent")

        // Submitting starts the registration, and the test then polls until the activity finishes,
        // since that happens later.
        view.click(R.id.button_submit)

        AppStart.waitFor { activity.isFinishing }
        // The activity is taken down through pause, stop and destroy so the fragment does not
        // outlive the test.
        controller.pause().stop().destroy()
    }
}
