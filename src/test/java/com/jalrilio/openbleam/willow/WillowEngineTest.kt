/*
 * Drives WillowEngine under Robolectric through the Willow harness to check link order,
 * postScript, noHistory, back navigation, error-code matching, the evaluation prefixes and the
 * Meta model. Each test builds a Willow from YAML and starts it. It then clicks or calls back()
 * and idles the main looper before it reads the engine's task stack, current context or the titles
 * the listener recorded. The shared menu workflow counts visits in its postScript, so the link
 * that fires depends on how many times menu has finished.
 */
package com.jalrilio.openbleam.willow

import android.app.Application
import android.graphics.drawable.Drawable
import android.widget.Button
import android.widget.LinearLayout
import com.jalrilio.openbleam.willow.annotations.Type
import com.jalrilio.openbleam.willow.i18n.Babel
import com.jalrilio.openbleam.willow.i18n.Translation
import com.jalrilio.openbleam.willow.meta.Meta
import com.jalrilio.openbleam.willow.tasks.TaskDefinitions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WillowEngineTest {

    /**
     * Links are listed most specific first: the 'end' click, then visits > 1, then the catch-all
     * to first. The tests expect the earliest matching link to win. first is noHistory, so a back
     * from second passes over it, and second's link relaunches menu.
     */
    private val menu = """
        entryPoint: menu
        tasks:
          menu:
            type: common.SimpleMenu
            title: Menu
            postScript: "visits = (typeof visits == 'number' ? visits : 0) + 1"
            links:
              - condition: "script(bool): menu.clickedId == 'end'"
                action: "control:end"
              - condition: "script(bool): visits > 1"
                action: "task:second"
              - condition: "true"
                action: "task:first"
            bindings:
              title: Where to?
              entries:
                - id: go
                  text: Go
                - id: end
                  text: End
          first:
            type: common.SimpleText
            title: First
            noHistory: true
            links:
              - condition: "true"
                action: "task:second"
            bindings:
              text: one
          second:
            type: common.SimpleText
            title: Second
            links:
              - condition: "true"
                action: "task:menu"
            bindings:
              text: two
    """

    /**
     * A SimpleMenu puts its buttons in tsm_lay_buttons in entry order, so index 0 is the go entry
     * and index 1 is the end entry.
     */
    private fun Willow.menuButton(index: Int) = (find<LinearLayout>(R.id.tsm_lay_buttons).getChildAt(index) as Button)

    /**
     * Trace: visit 1 goes to first, then second; back returns to menu; visit 2 goes to second;
     * relaunching menu keeps visits at 2; the end click makes it 3 and ends the workflow.
     */
    @Test
    fun linksPostScriptNoHistoryAndEnd() {
        val w = Willow(menu).start()
        assertEquals("Menu", w.titles.last())
        w.menuButton(0).performClick(); w.idle()
        // postScript ran before the links: first visit
        assertEquals("first", w.task)
        // Script numbers come back as Double here, so one pass of the postScript gives 1.0, not 1.
        assertEquals(1.0, w.engine.currentContext["visits"])
        w.click(R.id.tst_btn_next)
        // first is still on the stack going forward; noHistory only shows when back() unwinds past
        // it.
        assertEquals(listOf("menu", "first", "second"), w.engine.execution.tasksStack)
        // back skips the noHistory task
        w.engine.back(); w.idle()
        assertEquals(listOf("menu"), w.engine.execution.tasksStack)
        assertEquals("Menu", w.titles.last())
        w.menuButton(0).performClick(); w.idle()
        // second visit: the second link wins
        assertEquals("second", w.task)
        // relaunching menu unwinds the stack, and its context snapshots with it
        w.click(R.id.tst_btn_next)
        assertEquals(listOf("menu"), w.engine.execution.tasksStack)
        assertEquals(1, w.engine.execution.contextsStack.size)
        assertEquals(2.0, w.engine.currentContext["visits"])
        // The end click still runs the postScript before the links, which is why done sees 3.0 and
        // not 2.0.
        w.menuButton(1).performClick(); w.idle()
        assertEquals(3.0, w.done!!["visits"])
        assertEquals("end", (w.done!!["menu"] as Map<*, *>)["clickedId"])
    }

    /**
     * back() is called on a plain thread and joined. The test expects the new view and its title
     * to arrive only once the main looper is idled, and every onTitleChange to have run on the
     * main thread.
     */
    @Test
    fun backFromAnotherThreadBuildsOnTheMainThread() {
        val w = Willow(menu).start()
        w.menuButton(0).performClick(); w.idle()
        w.click(R.id.tst_btn_next)
        Thread { w.engine.back() }.apply { start(); join() }
        w.idle()
        assertEquals("Menu", w.titles.last())
        assertTrue(w.onMain.all { it })
        // back from the first task ends the workflow
        w.engine.back(); w.idle()
        // Going back from the entry task ends the workflow: the listener gets a null title and the
        // engine removes its view.
        assertNull(w.titles.last())
        assertEquals(0, w.view.childCount)
    }

    /**
     * The script sets run to a map with error_code '404', so the "500" rule does not match. The
     * second rule's code is a script that evaluates to "404" and does match. Its message template
     * is filled from run.result, which the test expects to be the script's last value 'r', and is
     * stored in message before control moves to done.
     */
    @Test
    fun errorsMatchTheErrorCode() {
        val w = Willow("""
            entryPoint: run
            tasks:
              run:
                type: common.ScriptExecutor
                errors:
                  - code: "500"
                    message: server
                    variable: message
                    action: "task:done"
                  - code: "script(str): String(400 + 4)"
                    message: "tpl:not found (${'$'}{run.result})"
                    variable: message
                    action: "task:done"
                links:
                  - condition: "true"
                    action: "control:end"
                bindings:
                  script: "run = {error_code: '404'}; unset = null; 'r'"
              done:
                type: common.SimpleText
                title: "script(str): message"
                bindings:
                  text: "tpl:${'$'}{message}"
        """, WillowContext().apply { put("token", null) }).start()
        assertEquals("done", w.task)
        assertEquals("not found (r)", w.titles.last())
        // the script's null and the null token are no entries
        assertEquals(false, w.engine.currentContext.containsKey("unset"))
        assertEquals(false, w.engine.currentContext.containsKey("token"))
    }

    /**
     * A link with no condition is treated as true, so next moves on to other.
     */
    @Test
    fun linkWithoutConditionIsFollowed() {
        val w = Willow("""
            entryPoint: text
            tasks:
              text:
                type: common.SimpleText
                links: [{action: "task:other"}]
                bindings: {text: one}
              other:
                type: common.SimpleText
                bindings: {text: two}
        """).start()
        w.click(R.id.tst_btn_next)
        assertEquals("other", w.task)
    }

    /**
     * Covers each value prefix: i18n: goes through the Babel, res:name:type loads an Android
     * resource of that type, tpl: fills ${} from the context, and script(type): returns a typed
     * result. Text with no prefix comes back as it is.
     */
    @Test
    fun evaluatedValues() {
        val app = RuntimeEnvironment.getApplication()
        val babel = Babel(Translation.loadFromAssets(app, "factory_strings-en.yaml", "en"))
        val w = Willow(menu, WillowContext().apply { put("name", "Ann") }, babel).start()
        val e = w.engine
        assertEquals("Phones", e.evaluate("i18n:home_title"))
        assertEquals("Turn on flash", e.evaluate("res:str_vcs_turn_on_flash:string"))
        assertTrue(e.evaluate("res:ic_flash_on:drawable") is Drawable)
        assertEquals("Hello Ann", e.evaluate("tpl:Hello ${'$'}{name}"))
        assertEquals("ANN", e.evaluate("script(str): name.toUpperCase()"))
        // a string result is evaluated again
        assertEquals("Phones", e.evaluate("script(str): 'i18n:' + 'home_title'"))
        assertEquals(true, e.evaluate("script(bool): name == 'Ann'"))
        assertEquals(5, e.evaluate("script(int): 2 + 3"))
        // In dbl mode 1 / 4 keeps its fraction and gives 0.25.
        assertEquals(0.25, e.evaluate("script(dbl): 1 / 4"))
        // Object results become Kotlin maps and lists, with the number 1 turned into 1.0.
        assertEquals(mapOf("a" to listOf(1.0)), e.evaluate("script(obj): ({a: [1]})"))
        assertEquals("plain", e.evaluate("plain"))
    }

    @Test
    fun metaModelListsTasksAndProperties() {
        // Meta describes every registered task type; the test expects 20.
        val tasks = Meta(TaskDefinitions()).generate().tasks.associateBy { it.id }
        assertEquals(20, tasks.size)
        val uploader = tasks.getValue("common.StoreUploader").properties.associateBy { it.name }
        // The pretty name splits the camelCase property name at its capital letter, so bucketId
        // becomes "Bucket Id".
        assertEquals("Bucket Id", uploader.getValue("bucketId").prettyName)
        assertEquals(false, uploader.getValue("bucketId").isCommon)
        assertTrue(uploader.getValue("title").isCommon)
        // links is a list whose elements are structs of condition and action, in that order.
        val links = uploader.getValue("links").nature.listElementsNature
        assertEquals(Type.STRUCT, links.type)
        assertEquals(listOf("condition", "action"), links.structProperties.map { it.name })
        val menu = tasks.getValue("common.SimpleMenu").properties.first()
        assertEquals(listOf("title", "entries"), menu.nature.structProperties.map { it.name })
    }
}
