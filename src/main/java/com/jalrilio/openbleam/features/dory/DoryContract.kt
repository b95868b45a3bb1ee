/*
 * Pairs the server settings view with a presenter that reports whether the HTTP server runs and
 * its host and port, and that reads or writes its port and API key.
 */
package com.jalrilio.openbleam.features.dory

import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView

interface DoryContract {
    interface View : BaseView<Presenter>
    interface Presenter : BasePresenterContract {
        val isHttpServerRunning: Boolean
        val httpServerHostname: String
        fun switchHttpServerStatus(enabled: Boolean)
        var serverPort: Int
        var serverApiKey: String?
    }
}
