/*
 * Walks the workflow page of the main pager in French. A WillowEngine moves between named tasks
 * (home, phones, add, saved, phone) while the page shows their views, a back image and the pager
 * indicators. The test signs in on a fresh store, selects pager item 2, and reads the private
 * engine field by reflection so it can follow currentTask. Each click or back press is followed by
 * waitForTask, since the engine moves on and posts its view asynchronously. A second test checks
 * only that a visibility hint sent before the view exists, followed by onDestroy, does not throw.
 */
package com.drarivex.id.android.user.main

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.drarivex.id.android.user.AppStart
import com.drarivex.id.android.user.R
import com.drarivex.id.android.user.nav.MainNavigationActivity
import com.jalrilio.openbleam.features.view.CustomViewPager
import com.jalrilio.openbleam.willow.WillowEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.StandInServer
import java.util.Locale

/** The workflow page of a MANAGE_WS user: factory.yaml with the context the page seeds, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DrarivexWillowFragmentTest {

    /**
     * Captured when the test class is constructed so restore() can put back the default that the
     * French test changes; Locale's default is process-wide and would otherwise carry into later
     * tests.
     */
    private val locale = Locale.getDefault()

    @After
    fun restore() = Locale.setDefault(locale)

    @Test
    fun phoneDirectoryInFrenchFromAnEmptyStore_nextAndBackWithTheBackButtonAndThePager() {
        // Set before the activity is built so the texts asserted below are the French ones.
        Locale.setDefault(Locale.FRANCE)
        // An empty store, so the directory list starts with no entries and the first add creates
        // the directory.
        StandInServer.fresh()
        AppStart.restart()
        AppStart.signIn("eve@drarivex.test", "Everest-1953")

        val controller = Robolectric.buildActivity(MainNavigationActivity::class.java).setup()
        val pager = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_main_pager)!!
        // Index 2 is the workflow page.
        pager.requireView().findViewById<CustomViewPager>(R.id.viewPager_main).currentItem = 2
        AppStart.waitFor { true }
        // single() fails the test if the pager holds no workflow page or more than one.
        val page = pager.childFragmentManager.fragments.filterIsInstance<DrarivexWillowFragment>().single()
        // The engine is a private field read by reflection, so renaming it breaks this line at run
        // time, not at compile time.
        val engine = DrarivexWillowFragment::class.java.getDeclaredField("engine").apply { isAccessible = true }.get(page) as WillowEngine
        val view = page.requireView()
        val back = view.findViewById<View>(R.id.wf_img_back)
        val indicators = pager.requireView().findViewById<View>(R.id.indicators)
        // under the engine's lock, as next() moves the task on and posts its view to the main thread
        fun waitForTask(name: String) = AppStart.waitFor { synchronized(engine) { engine.currentTask } == name }
        // Buttons of the home task by position: 0 opens the phones list and 1 opens the add form.
        fun button(index: Int) = view.findViewById<LinearLayout>(R.id.tsm_lay_buttons).getChildAt(index) as Button
        fun list() = view.findViewById<ListView>(R.id.tls_list_view)

        assertEquals("home", engine.currentTask)
        assertEquals("L'annuaire téléphonique de l'espace de travail", view.findViewById<TextView>(R.id.tsm_txt_title).text.toString())
        // On home the back image is gone and the indicators shown; inside the workflow this flips
        // to back shown and indicators invisible.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(back.visibility, indicators.visibility))

        // the list of a store with no directory yet: empty; the back button above the workflow
        button(0).performClick()
        waitForTask("phones")
        assertEquals(0, list().count)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(back.visibility, indicators.visibility))
        // Layout check: the back button's bottom edge is not below the top of the workflow view.
        assertTrue(back.bottom <= view.findViewById<View>(R.id.am_willow_view).top)
        controller.get().onBackPressed()
        waitForTask("home")

        // two phones added, the first one to the missing directory
        for ((name, phone) in listOf("Ann" to "123", "Bob" to "456")) {
            button(1).performClick()
            waitForTask("add")
            val form = view.findViewById<LinearLayout>(R.id.tsfs_lay)
            (form.getChildAt(0) as EditText).setText(name)
            (form.getChildAt(1) as EditText).setText(phone)
            // The third child of the form is the control that submits it.
            form.getChildAt(2).performClick()
            waitForTask("saved")
            assertEquals("Le téléphone est enregistré.", view.findViewById<TextView>(R.id.tst_txt_text).text.toString())
            view.findViewById<View>(R.id.tst_btn_next).performClick()
            waitForTask("home")
        }

        // both in the list, downloaded from the store; one opened
        button(0).performClick()
        waitForTask("phones")
        // List items are maps whose "text" entry joins name and phone with " - ", in the order the
        // phones were added.
        assertEquals(listOf("Ann - 123", "Bob - 456"), (0 until list().count).map { (list().adapter.getItem(it) as Map<*, *>)["text"] })
        // Position 1 is the second entry, so the detail shows its number, 456.
        list().performItemClick(null, 1, 1)
        waitForTask("phone")
        assertEquals("456", view.findViewById<TextView>(R.id.tst_txt_text).text.toString())

        // the device's back, then the page's back button
        controller.get().onBackPressed()
        // The device back goes one task back, to phones rather than home; the page's back image
        // then returns to home.
        waitForTask("phones")
        back.performClick()
        waitForTask("home")
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(back.visibility, indicators.visibility))
        // The controller is destroyed inside the test, since this class has no @After for it.
        controller.pause().stop().destroy()
    }

    @Test
    fun shownByThePagerBeforeItsViewIsMade() {
        // Built without a fragment manager or a view.
        val page = DrarivexWillowFragment()
        try {
            // Called the way a pager may call it before onCreateView; the test passes if neither
            // this call nor onDestroy throws.
            page.setUserVisibleHint(true)
        } finally {
            // Runs even when the hint throws, so whatever the page set up is released.
            page.onDestroy()
        }
    }
}
