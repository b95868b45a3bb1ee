package com.jalrilio.openbleam.features.about

import android.content.Context
import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView

interface AboutContract {

    interface View : BaseView<Presenter>

    /**
     * Each link is a string resource holding a URL; a null link opens nothing.
     */
    interface Presenter : BasePresenterContract {

        fun openContactUs(context: Context, link: Int?)

        fun openWebSite(context: Context, link: Int?)

        fun openLinkedIn(context: Context, link: Int?)

        fun openTwitter(context: Context, link: Int?)

        fun openYoutube(context: Context, link: Int?)
    }
}
