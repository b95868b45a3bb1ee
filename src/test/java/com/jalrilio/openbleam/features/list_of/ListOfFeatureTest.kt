/*
 * Drives ListActionHandler with "list" URIs, opens the activity it starts, and checks the title,
 * the parsed title/action pairs and what tapping each row opens. Values are name=link pairs joined
 * by ';'. Each link is URL-encoded twice and the whole values string once more, and the items must
 * still come back as the plain links. A .pdf link starts DocumentPdfActivity with the link as
 * "url", and the other link starts ACTION_VIEW with it as data.
 */
package com.jalrilio.openbleam.features.list_of

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.core.R as CoreR
import com.jalrilio.openbleam.features.document.DocumentPdfActivity
import com.jalrilio.openbleam.features.host
import com.jalrilio.openbleam.features.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URLEncoder

/** A list of links from a cover's "list" URI: a PDF opens in the viewer, a video in the browser. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListOfFeatureTest {

    @Test
    fun listsTheValuesAndOpensThem() {
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        val pdf = "https://docs.example/manual.pdf"
        val video = "https://www.youtube.com/watch?v=42"
        // Encoding each link twice keeps its own '=' and '&' out of the pair syntax. For example,
        // the video link's "=" is "%3D" after one encoding and "%253D" after two.
        val values = "Manual=${enc(enc(pdf))};Video=${enc(enc(video))}"
        val from = host()
        // The outer encoding stops the ';' and '=' inside values from being read as query syntax.
        ListActionHandler.get(from).execute(Uri.parse("fusion://list?title=Links&values=${enc(values)}"))
        val activity = Robolectric.buildActivity(ListOfFeatureActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        assertEquals("Links", activity.title)
        val list = activity.findViewById<RecyclerView>(CoreR.id.recyclerView_pagined_list)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.contentFrame) as ListOfFeatureFragment
        // Items keep the order in which they appear in the values string.
        assertEquals(listOf("Manual" to pdf, "Video" to video), fragment.items.map { it.title to it.action })

        list.row(0).performClick()
        val viewer = shadowOf(activity).nextStartedActivity
        // Tapping the .pdf row opens the app's PDF viewer rather than a browser.
        assertEquals(DocumentPdfActivity::class.java.name, viewer.component!!.className)
        assertEquals(pdf, viewer.getStringExtra("url"))
        list.row(1).performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(video, browser.dataString)
    }

    @Test
    fun aTrailingSemicolonListsTheValuesBeforeIt() {
        val from = host()
        // Once decoded, values is "Manual=guide;", and the empty part after the trailing ';' must
        // not produce an item.
        ListActionHandler.get(from).execute(Uri.parse("fusion://list?title=Links&values=Manual%3Dguide%3B"))
        val activity = Robolectric.buildActivity(ListOfFeatureActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.contentFrame) as ListOfFeatureFragment
        assertEquals(listOf("Manual" to "guide"), fragment.items.map { it.title to it.action })
    }
}
