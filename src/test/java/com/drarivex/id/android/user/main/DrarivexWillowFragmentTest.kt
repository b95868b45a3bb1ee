package com.drarivex.id.android.user.main

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.drarivex.id.android.user.AppStart
import com.drarivex.id.android.user.R
import com.drarivex.id.android.user.nav.MainNavigationActivity
import com.jalrilio.openbleam.features.view.CustomViewPager
import com.jalrilio.openbleam.services.store.OpenBleamStore
import com.jalrilio.openbleam.services.store.OpenBleamStore.BucketIds
import com.jalrilio.openbleam.willow.WillowEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Locale

/** The workflow page of a MANAGE_WS user: factory.yaml with the context the page seeds, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DrarivexWillowFragmentTest {

    private val locale = Locale.getDefault()

    @After
    fun restore() = Locale.setDefault(locale)

    @Test
    fun phoneDirectoryInFrench_nextAndBackWithTheBackButtonAndThePager() {
        Locale.setDefault(Locale.FRANCE)
        AppStart.restart()
        AppStart.signIn("eve@drarivex.test", "Everest-1953")
        OpenBleamStore::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "phones.json").apply { writeText("""[{"name":"Ann","phone":"123"}]""") }
        val upload = OpenBleamStore.getInstance().upload(BucketIds.documents, file, "workspace/private/phones.json").test()
        AppStart.waitFor { upload.isTerminated }

        val controller = Robolectric.buildActivity(MainNavigationActivity::class.java).setup()
        val pager = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_main_pager)!!
        pager.requireView().findViewById<CustomViewPager>(R.id.viewPager_main).currentItem = 2
        AppStart.waitFor { true }
        val page = pager.childFragmentManager.fragments.filterIsInstance<DrarivexWillowFragment>().single()
        val engine = DrarivexWillowFragment::class.java.getDeclaredField("engine").apply { isAccessible = true }.get(page) as WillowEngine
        val view = page.requireView()
        val back = view.findViewById<View>(R.id.wf_img_back)
        val indicators = pager.requireView().findViewById<View>(R.id.indicators)
        fun waitForTask(name: String) = AppStart.waitFor { engine.currentTask == name }

        assertEquals("home", engine.currentTask)
        assertEquals("L'annuaire téléphonique de l'espace de travail", view.findViewById<TextView>(R.id.tsm_txt_title).text.toString())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(back.visibility, indicators.visibility))

        // the list: downloaded from the store with the user's token
        (view.findViewById<LinearLayout>(R.id.tsm_lay_buttons).getChildAt(0) as Button).performClick()
        waitForTask("phones")
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(back.visibility, indicators.visibility))
        view.findViewById<ListView>(R.id.tls_list_view).performItemClick(null, 0, 0)
        waitForTask("phone")
        assertEquals("123", view.findViewById<TextView>(R.id.tst_txt_text).text.toString())

        // the device's back, then the page's back button
        controller.get().onBackPressed()
        waitForTask("phones")
        back.performClick()
        waitForTask("home")
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(back.visibility, indicators.visibility))
        controller.pause().stop().destroy()
    }
}
