/*
 * Shows the settings preference screen and hands each user action on it to a SettingsPresenter
 * created when the fragment is constructed. After the XML is loaded, the visibility of the
 * notification switch and the data category is set from featuresConfiguration. The data category
 * also requires OfflineFeature.isAllowed(). The presenter is started in onStart and released in
 * onDestroy, and navigate moves to a destination id through the navigation controller.
 */
package com.jalrilio.openbleam.features.settings

import android.os.Bundle

import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import com.jalrilio.openbleam.features.core.featuresConfiguration
import com.jalrilio.openbleam.features.offline.OfflineFeature

class SettingsFragment : PreferenceFragmentCompat(), SettingsContract.View {


    private lateinit var mPresenter: SettingsContract.Presenter

    /**
     * Creating the presenter in init sets mPresenter before onCreatePreferences reads it, so those
     * lateinit reads do not fail.
     */
    init {
        setPresenter(SettingsPresenter(this))
    }

    override fun setPresenter(presenter: SettingsContract.Presenter) {
        mPresenter = presenter
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Load preferences from XML
        addPreferencesFromResource(R.xml.settings)

        setupGeneral()
        setupSupport()
    }

    private fun setupGeneral() {
        val switchPreference: SwitchPreferenceCompat? = findPreference("pref_key_pref_notification")
        // A null configuration or settings object falls back to false, which hides the switch.
        switchPreference?.isVisible = featuresConfiguration?.settings?.isPushNotificationEnabled ?: false

        val pref: SwitchPreferenceCompat? = findPreference("pref_key_pref_vibration")
        // The presenter supplies the switch state each time the preferences are built.
        pref?.isChecked = mPresenter.isVibrationEnabled()
        pref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            mPresenter.setVibrationSetting(newValue.toString().toBoolean())
            // Returning true accepts the change, so the switch updates to the new state.
            true
        }
    }

    private fun setupSupport() {
        val preference: Preference? = findPreference("pref_key_pref_tutorial")
        preference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            mPresenter.openTutorial()
            // Returning false leaves the click unhandled, so the preference's own click behaviour
            // can still run.
            false
        }

        val aboutPreference: Preference? = findPreference("pref_key_pref_about")
        aboutPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            mPresenter.openAbout()
            false
        }

        // Data
        val categoryData: Preference? = findPreference("pref_key_category_data")
        categoryData?.isVisible = (featuresConfiguration?.settings?.isDataTransferEnabled
            ?: false) && OfflineFeature.isAllowed()
        // The data transfer click listener is attached only when the category is visible.
        if (categoryData?.isVisible == true) {
            val dataTransfer: Preference? = findPreference("pref_key_pref_data_transfer")
            dataTransfer?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                mPresenter.openDataTransfer()
                false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mPresenter.start(requireContext())
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume, so it is restored when this screen comes back to the
        // front.
        requireActivity().setTitle(getString(R.string.settings_title))
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }

    /*
     * View interface implementation
     */
    override fun navigate(resId: Int) {
        try {
            findNavController().navigate(resId)
        } catch (e: Exception) {
            findNavController()
        }
    }

}
