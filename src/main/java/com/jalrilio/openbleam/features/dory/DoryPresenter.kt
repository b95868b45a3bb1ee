/*
 * Backs the server settings screen with the single shared DoryServer instance, so the port, API
 * key and running state outlive any one screen. start must run first: it loads the port and key
 * from the default shared preferences, and switching the server on uses the context held after it.
 */
package com.jalrilio.openbleam.features.dory

import android.content.Context

import androidx.preference.PreferenceManager

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.core.BaseUserPresenter
import com.jalrilio.openbleam.features.dory.server.DoryServer
import com.jalrilio.openbleam.services.auth.OpenBleamUser

class DoryPresenter(mView: DoryContract.View) : BaseUserPresenter(), DoryContract.Presenter {
    private var server = DoryServer

    init {
        mView.setPresenter(this)
    }

    override fun start(context: Context) {
        super.start(context)

        // A missing or non-numeric stored port gives 8080, while a stored "9000" gives 9000.
        server.port = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("pref_key_pref_http_server_port", null)
                ?.toIntOrNull() ?: 8080
        server.apiKey = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("pref_key_pref_http_server_api_key", null)
    }

    override fun updateAuthenticatedUserInformation(user: OpenBleamUser) {

    }

    override fun updateUnauthenticatedUserInformation() {

    }

    override var serverPort: Int
        get() = server.port
        set(value) {
            server.port = value
        }

    override var serverApiKey: String?
        get() = server.apiKey
        set(value) {
            server.apiKey = value
        }

    override val isHttpServerRunning: Boolean
        get() = server.isStarted

    override val httpServerHostname: String
        get() = server.hostname + ":" + server.port

    override fun switchHttpServerStatus(enabled: Boolean) {
        if (enabled) {
            // The notifier is set up before every start, using the context from start.
            server.initNotifier(mContext)
            server.start()
        } else {
            server.stop()
        }
    }

    companion object {
        private val LOG = Adele.getLogger(DoryPresenter::class.java.name)
    }
}
