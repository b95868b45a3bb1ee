/*
 * Shows the HTTP server settings as preferences and hands every change to a DoryPresenter. The
 * presenter is built in the constructor, and onCreatePreferences wires the on/off switch. onStart
 * then starts the presenter, wires the API key and port fields, and syncs the switch and its
 * summary with the server's actual state, so the screen reflects a server that was started
 * earlier. Summaries are rewritten by hand after each change.
 */
package com.jalrilio.openbleam.features.dory

import android.os.Bundle

import androidx.navigation.fragment.findNavController
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

class DoryFragment : PreferenceFragmentCompat(), DoryContract.View {
    private lateinit var httpServerStatusPref: SwitchPreferenceCompat
    private lateinit var mPresenter: DoryContract.Presenter

    /**
     * Assigns the presenter before any lifecycle callback runs; DoryPresenter also calls
     * setPresenter with itself, so the same instance is stored twice.
     */
    init {
        setPresenter(DoryPresenter(this))
    }

    override fun setPresenter(presenter: DoryContract.Presenter) {
        mPresenter = presenter
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.dory)

        // The non-null assertion throws if the dory preference XML lacks this key.
        httpServerStatusPref = findPreference("pref_key_pref_http_server")!!
        httpServerStatusPref.isChecked = mPresenter.isHttpServerRunning
        httpServerStatusPref.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                // Only the string "true", in any letter case, becomes true; any other value,
                // including null, turns the server off.
                val status = newValue.toString().toBoolean()
                mPresenter.switchHttpServerStatus(status)
                setHttpServerSummary(status)
                // Returning true lets the preference store the new value.
                return true
            }
        }
    }

    private fun configureConfiguration() {
        val apiKeyPref = findPreference<EditTextPreference>("pref_key_pref_http_server_api_key")
        apiKeyPref?.summary = mPresenter.serverApiKey
        apiKeyPref?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                mPresenter.serverApiKey = newValue.toString()
                preference?.summary = newValue.toString()
                return true
            }
        }

        val portPref = findPreference<EditTextPreference>("pref_key_pref_http_server_port")
        portPref?.summary = mPresenter.serverPort.toString()
        portPref?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                // Input that is not a whole number falls back to 8080, so entering "abc" sets port
                // 8080 and the summary shows 8080.
                mPresenter.serverPort = newValue.toString().toIntOrNull() ?: 8080
                preference?.summary = mPresenter.serverPort.toString()
                return true
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs first so the presenter has loaded the stored port and API key before the summaries
        // below read them.
        mPresenter.start(requireContext())

        configureConfiguration()
        httpServerStatusPref.isChecked = mPresenter.isHttpServerRunning
        setHttpServerSummary(httpServerStatusPref.isChecked)
    }

    override fun onResume() {
        super.onResume()

        requireActivity().setTitle(
            getString(R.string.settings_data_transfer_category_server)
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        mPresenter.onDestroy()
    }

    override fun navigate(resId: Int) {
        // Any navigation exception is swallowed, which leaves the current destination unchanged.
        try {
            findNavController().navigate(resId)
        } catch (e: Exception) {
            // A failed navigation is ignored
            findNavController()
        }
    }

    fun setHttpServerSummary(isRunning: Boolean) {
        if (isRunning) {
            // While the server runs, the summary includes the host and port from the presenter,
            // such as the hostname followed by :8080.
            httpServerStatusPref.summary = getString(
                R.string.settings_data_transfer_http_on_summary, mPresenter.httpServerHostname
            )
        } else {
            httpServerStatusPref.setSummary(R.string.settings_data_transfer_http_summary)
        }
    }
}
