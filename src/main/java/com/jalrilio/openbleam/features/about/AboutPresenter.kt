/*
 * Registers itself with the view when created. Each link method hands the string resource to one
 * helper, which opens the URL held there in the browser; a null resource id does nothing.
 */
package com.jalrilio.openbleam.features.about

import android.content.Context
import com.jalrilio.openbleam.features.core.BasePresenter
import com.jalrilio.openbleam.features.utils.openWebUrl

/**
 * Opens the About page's links in the browser.
 */
class AboutPresenter(view: AboutContract.View) : BasePresenter(), AboutContract.Presenter {

    init {
        view.setPresenter(this)
    }

    override fun openContactUs(context: Context, link: Int?) = open(context, link)

    override fun openWebSite(context: Context, link: Int?) = open(context, link)

    override fun openLinkedIn(context: Context, link: Int?) = open(context, link)

    override fun openTwitter(context: Context, link: Int?) = open(context, link)

    override fun openYoutube(context: Context, link: Int?) = open(context, link)

    private fun open(context: Context, link: Int?) {
        // let runs only for a non-null id. getString throws for an id that names no string.
        link?.let { openWebUrl(context, context.getString(it)) }
    }
}
