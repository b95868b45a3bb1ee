/*
 * Hosts a ListOfFeatureFragment built from the title and values query parameters of the launching
 * intent's data URI, and shows an init error when that data is missing or cannot be parsed.
 */
package com.jalrilio.openbleam.features.list_of

import android.app.Activity
import android.content.ComponentName
import android.net.Uri
import android.os.Bundle

import com.jalrilio.openbleam.features.list.ListItem
import com.jalrilio.openbleam.features.list.PaginatedListActivity

import java.net.URLDecoder

class ListOfFeatureActivity : PaginatedListActivity<ListItem>() {

    companion object {
        // The companion's declaring class is the activity itself
        fun componentName(activity: Activity) = ComponentName(activity.packageName, javaClass.declaringClass?.canonicalName!!)
    }

    init {
        setIncludeSearchLayout(false)
        setHasSubTitle(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent != null && intent.data != null) {
            try {
                val uri = Uri.parse(URLDecoder.decode(intent.dataString, "UTF-8"))
                val title = uri.getQueryParameter("title")
                val values = uri.getQueryParameter("values")

                // A missing title or values parameter throws here and lands in the catch, which
                // reports it through showInitError.
                val fragment = ListOfFeatureFragment.newInstance(title!!, values!!)
                // After recreation the fragment manager restores the earlier fragment, so adding
                // only on a fresh start avoids a duplicate.
                if (savedInstanceState == null) supportFragmentManager.beginTransaction().also {
                    it.add(R.id.contentFrame, fragment)
                    it.commit()
                }
            } catch (e: java.lang.Exception) {
                showInitError(e.message)
            }
        } else {
            showInitError("ListOf feature required intent data. Please check documentation.")
        }
    }
}
