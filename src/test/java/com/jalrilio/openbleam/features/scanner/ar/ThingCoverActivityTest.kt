package com.jalrilio.openbleam.features.scanner.ar

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.drarivex.id.android.user.AppStart
import com.drarivex.id.android.user.R
import com.google.android.material.tabs.TabLayout
import com.jalrilio.openbleam.forest.data.FormDataListFragment
import com.jalrilio.openbleam.forest.template.FormTemplateListFragment
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.offline.OpenBleamOffline
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.offline.service.form.OpenBleamOfflineForm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URI

/** The offline cover of a scanned tag (ThingCoverActivity): its thing and its forms from the offline database. */
@RunWith(RobolectricTestRunner::class)
class ThingCoverActivityTest {

    @Test
    fun thingDetailFormTemplatesAndFormDataTabs_offline() {
        AppStart.restart()
        AppStart.signIn()
        // Setting the static sOfflineDatabase to null through reflection discards a database
        // instance an earlier test may have built, so the download below starts from a new one.
        OpenBleamOfflineServices::class.java.getDeclaredField("sOfflineDatabase").apply { isAccessible = true }.set(null, null)
        val download = OpenBleamOffline().start().test()
        // test() subscribes an observer, and isTerminated turns true on completion or on error, so
        // the wait ends either way and does not by itself check that the download succeeded.
        AppStart.waitFor { download.isTerminated }
        val visit = OpenBleamOfflineForm().createFormData(URI("nx:form-template:drarivex#inspection"), URI("nx:thing:drarivex#pump-1"),
            listOf(ComponentDataInput("title", "Offline visit", false))).test()
        AppStart.waitFor { visit.isTerminated }

        // its link, as another app opens it (the offline scanner starts it with the UBCODE extra)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("fusion://thingcover?ubcode=UB-0001"))
        // Resolving the intent through the package manager checks that the manifest routes this
        // link to ThingCoverActivity before the activity is built with the same intent.
        assertEquals(ThingCoverActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val controller = Robolectric.buildActivity(ThingCoverActivity::class.java, link).setup()
        val activity = controller.get()
        // The thing's name is filled in asynchronously, so the test waits on the toolbar title
        // before it reads any other view.
        AppStart.waitFor { activity.findViewById<TextView>(R.id.toolbar_custom_title_textView).text.toString() == "Pump 1" }
        assertEquals("Pump 1", activity.findViewById<TextView>(R.id.textView_thing_name).text.toString())
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Thing", "Forms", "Form data"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // The pager is moved to its last page, index 2, so that the fragment lookups below find
        // both list fragments.
        activity.findViewById<ViewPager>(R.id.viewpager_main).currentItem = 2
        AppStart.waitFor { true }
        // single() throws if the fragment manager holds no fragment of that class, or more than
        // one, and requireView() throws if the fragment has no view yet, so both lists must
        // already be created here.
        fun list(page: Class<*>) = activity.supportFragmentManager.fragments.single { page.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.recyclerView_pagined_list)
        val templates = list(FormTemplateListFragment::class.java)
        val data = list(FormDataListFragment::class.java)
        // The form data list is expected to show two children, and the assertion below reads the
        // one at index 1 as the record created above.
        AppStart.waitFor { data.childCount == 2 }
        assertEquals("Inspection", (templates.getChildAt(0) as TextView).text.toString())
        assertEquals("Offline visit", data.getChildAt(1).findViewById<TextView>(R.id.item_name_textView).text.toString())
        // The activity is taken down through pause, stop and destroy, so it does not stay alive
        // after the test.
        controller.pause().stop().destroy()
    }
}
