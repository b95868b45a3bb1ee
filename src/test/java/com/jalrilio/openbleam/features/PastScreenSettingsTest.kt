/*
 * Runs the past screen fragment and the settings screen under Robolectric, and checks what they
 * show and which activities they start. Each test first calls AppStart.restart, then signs in,
 * builds a host activity or a SettingsActivity, and drives the views with clicks or with an
 * AuthenticatedUserEvent published on RxBus. Launches are read back one at a time from the
 * activity's shadow with nextStartedActivity, in the same order as the clicks that caused them.
 * openSettings reaches the SettingsFragment through the navigation host's primary fragment.
 */
package com.jalrilio.openbleam.features

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.drarivex.id.android.user.AppStart
import com.drarivex.id.android.user.AppStart.click
import com.drarivex.id.android.user.R
import com.jalrilio.mdk.JalrilioScanner
import com.jalrilio.openbleam.features.about.AboutActivity
import com.jalrilio.openbleam.features.core.FeaturesConfiguration
import com.jalrilio.openbleam.features.core.SettingsFeatureConfiguration
import com.jalrilio.openbleam.features.core.save
import com.jalrilio.openbleam.features.dory.DoryActivity
import com.jalrilio.openbleam.features.auth.AuthenticationActivity
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.scan_historic.ScanHistoricFragment
import com.jalrilio.openbleam.features.settings.SettingsActivity
import com.jalrilio.openbleam.features.settings.SettingsFragment
import com.jalrilio.openbleam.features.tutorial.TutorialActivity
import com.jalrilio.openbleam.features.ui.past_screen.PastScreenFragment
import com.jalrilio.openbleam.features.ui.past_screen.PastScreenPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The past screen (first page of the main screen) and the settings it opens. */
@RunWith(RobolectricTestRunner::class)
class PastScreenSettingsTest {

    /**
     * Runs before every test, so each test signs in and saves its configuration only after
     * AppStart.restart has run.
     */
    @Before
    fun start() {
        AppStart.restart()
    }

    @Test
    fun pastScreenShowsTheUserOrTheSignInInciter_theScanHistory_andOpensSettings() {
        AppStart.signIn()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the activity before setup runs onCreate, so the fragment's views
        // inflate with AppTheme's attributes.
        val activity = controller.get().apply { setTheme(R.style.AppTheme) }
        controller.setup()
        // The presenter is built only for its effect on the fragment, and no reference to it is
        // kept.
        val fragment = PastScreenFragment().also { PastScreenPresenter(it) }
        // commitNow attaches the fragment synchronously, so requireView below already has a view.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        AppStart.waitFor { true }
        val view = fragment.requireView()
        val header = view.findViewById<View>(R.id.layout_header_user)
        // With a user signed in, the header shows that user's name and the AppStart.ADA email, and
        // the sign-in inciter stays gone.
        assertEquals("Ada Lovelace", view.findViewById<TextView>(R.id.textView_user_header_name).text.toString())
        assertEquals(AppStart.ADA, view.findViewById<TextView>(R.id.textView_user_header_email).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_past_auth_inciter).visibility)
        // The scan history sits inside the past screen as a child fragment, so it is looked up
        // through childFragmentManager.
        assertTrue(fragment.childFragmentManager.findFragmentById(R.id.fragment_scan_historic) is ScanHistoricFragment)

        // the scan history's filter takes the header's room while it is open
        view.click(R.id.imageButton_filter)
        // The header is hidden asynchronously, so the test polls for it instead of asserting right
        // away.
        AppStart.waitFor { header.visibility == View.GONE }

        view.click(R.id.imageButton_past_settings)
        // nextStartedActivity consumes this launch, so the later checks see only the activities
        // started after it.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // An event with a null user makes the screen show the sign-in inciter, and clicking the
        // inciter starts authentication.
        RxBus.publish(AuthenticatedUserEvent(null))
        AppStart.waitFor { view.findViewById<View>(R.id.layout_past_auth_inciter).visibility == View.VISIBLE }
        view.click(R.id.layout_past_auth_inciter)
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Takes the activity through the rest of its lifecycle so the fragment is torn down inside
        // the test.
        controller.pause().stop().destroy()
    }

    /**
     * The vibration switch mirrors the scanner's flag and writes the new value to the scanner and
     * to the default shared preferences. Tutorial and About start their activities, and with the
     * default configuration the data category and notification preferences stay hidden.
     */
    @Test
    fun settingsDriveTheScannerVibrationAndOpenTutorialAndAbout() {
        val settings = openSettings()
        val activity = settings.requireActivity()
        val vibration = settings.findPreference<SwitchPreferenceCompat>("pref_key_pref_vibration")!!
        assertEquals(JalrilioScanner.getInstance().isVibrationEnabled, vibration.isChecked)
        val enabled = vibration.isChecked
        vibration.performClick()
        // The preference read below defaults to the old value, so it passes only if the click
        // actually wrote the new one.
        assertEquals(!enabled, JalrilioScanner.getInstance().isVibrationEnabled)
        // kept for the scanner's next start
        assertEquals(!enabled, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_key_pref_vibration", enabled))
        // A second click restores the scanner's original setting.
        vibration.performClick()
        assertEquals(enabled, JalrilioScanner.getInstance().isVibrationEnabled)

        settings.findPreference<Preference>("pref_key_pref_tutorial")!!.performClick()
        assertEquals(TutorialActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        settings.findPreference<Preference>("pref_key_pref_about")!!.performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // the app turns data transfer off
        assertFalse(settings.findPreference<Preference>("pref_key_category_data")!!.isVisible)
        // The notification preference is hidden together with the data category.
        assertFalse(settings.findPreference<Preference>("pref_key_pref_notification")!!.isVisible)
    }

    /**
     * The data category appears only when the saved configuration enables data transfer and the
     * signed-in account also has the offline privilege. The default sign-in meets the first
     * condition but not the second.
     */
    @Test
    fun dataTransferIsOfferedWithItsSettingAndTheOfflinePrivilegeOnly() {
        // Saved before signing in, so both settings screens below read a configuration with data
        // transfer enabled.
        FeaturesConfiguration(settings = SettingsFeatureConfiguration(isDataTransferEnabled = true)).save()
        AppStart.signIn()
        // The default account still sees no data category, even though the configuration enables
        // it.
        assertFalse(openSettings().findPreference<Preference>("pref_key_category_data")!!.isVisible)
        // A second account, whose sign-in makes the category visible.
        AppStart.signIn("dee@drarivex.test", "Dee-offline-1")
        val settings = openSettings()
        assertTrue(settings.findPreference<Preference>("pref_key_category_data")!!.isVisible)
        settings.findPreference<Preference>("pref_key_pref_data_transfer")!!.performClick()
        // Tapping data transfer starts DoryActivity.
        assertEquals(DoryActivity::class.java.name, shadowOf(settings.requireActivity()).nextStartedActivity.component!!.className)
    }

    /**
     * setupActivity runs SettingsActivity up to resume. The settings fragment is the navigation
     * host's primary fragment, and the cast fails if another destination is primary.
     */
    private fun openSettings() = (Robolectric.setupActivity(SettingsActivity::class.java).supportFragmentManager
        .findFragmentById(R.id.settings_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment as SettingsFragment
}
