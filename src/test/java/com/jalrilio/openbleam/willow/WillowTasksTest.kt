/*
 * Robolectric tests that run small task flows written as YAML through the Willow harness and check
 * each common task's views, the values it leaves in the shared context, and the links that move
 * control from task to task. Each test builds a flow, starts it at its entry point, acts on the
 * views with clicks, typed text or touches, and calls idle so that posted work has run before
 * anything is asserted. Each task stores its output under its own name in the context, which later
 * scripts and templates read, such as tiles.clickedId, input.value or list.text.
 */
package com.jalrilio.openbleam.willow

import android.app.Application
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WillowTasksTest {

    /**
     * Builds a links entry whose condition 'true' always holds, so the task moves on to the named
     * task when it finishes; next("tiles") gives "links: [{condition: 'true', action:
     * 'task:tiles'}]".
     */
    private fun next(task: String) = "links: [{condition: 'true', action: 'task:$task'}]"

    @Test
    fun menusTextsAndPages() {
        // The flow runs menu, tiles, input, line, pages and text, and text ends the flow with
        // control:end. Inside the raw string, ${'$'} emits a literal dollar sign, so "tpl:two
        // ${input.value}" reaches the template engine instead of being interpolated by Kotlin.
        val w = Willow("""
            entryPoint: menu
            tasks:
              menu:
                type: common.SimpleMenu
                ${next("tiles")}
                bindings: {title: Pick, entries: [{id: a, text: A}, {id: b, text: B}]}
              tiles:
                type: common.TileMenu
                ${next("input")}
                bindings: {title: Tiles, columns: "3", entries: [{id: x, text: X}, {id: y, text: Y}]}
              input:
                type: common.SimpleInput
                ${next("line")}
                bindings: {label: "Name?", value: "script(str): tiles.clickedId + '1'"}
              line:
                type: common.MetroLine
                ${next("pages")}
                bindings: {stations: [North, Centre, South], current: "script(int): 1"}
              pages:
                type: common.TrialPager
                ${next("text")}
                bindings: {pages: [one, "tpl:two ${'$'}{input.value}"], doneText: Done}
              text:
                type: common.SimpleText
                links: [{condition: 'true', action: 'control:end'}]
                bindings: {text: "<b>Bye</b>"}
        """).start()
        assertEquals("Pick", w.find<TextView>(R.id.tsm_txt_title).text.toString())
        (w.find<LinearLayout>(R.id.tsm_lay_buttons).getChildAt(1) as Button).performClick(); w.idle()
        // Child 1 of the button row is entry B, so the menu stores its id "b".
        assertEquals("b", w.engine.currentContext.let { (it["menu"] as Map<*, *>)["clickedId"] })
        val grid = w.find<GridLayout>(R.id.ttm_grid)
        assertEquals(3, grid.columnCount)
        assertEquals("Y", (grid.getChildAt(1) as Button).text.toString())
        // Clicking tile Y stores "y" as tiles.clickedId, and the input's value script then
        // computes "y" + '1' = "y1".
        grid.getChildAt(1).performClick(); w.idle()
        assertEquals("y1", w.find<EditText>(R.id.tsi_edt_value).text.toString())
        w.find<EditText>(R.id.tsi_edt_value).setText("Zoe")
        w.click(R.id.tsi_btn_ok)
        assertEquals("Zoe", (w.engine.currentContext["input"] as Map<*, *>)["value"])
        val stations = w.find<LinearLayout>(R.id.tml_lay_stations)
        // The current station is 1 (Centre); the test expects stations up to and including it
        // marked ● and later ones ○.
        assertEquals(listOf("● North", "● Centre", "○ South"), (0..2).map { (stations.getChildAt(it) as TextView).text.toString() })
        w.click(R.id.tml_btn_next)
        assertEquals("one", w.find<TextView>(R.id.ttp_txt_page).text.toString())
        w.click(R.id.ttp_btn_next)
        // Page two's template reads input.value, which is "Zoe", the text typed before OK, not the
        // scripted "y1".
        assertEquals("two Zoe", w.find<TextView>(R.id.ttp_txt_page).text.toString())
        // On the last page the next button shows doneText instead of its usual label.
        assertEquals("Done", w.find<Button>(R.id.ttp_btn_next).text.toString())
        // back turns the page back before leaving the task
        w.engine.back(); w.idle()
        assertEquals("one", w.find<TextView>(R.id.ttp_txt_page).text.toString())
        // click returns the harness, so the calls chain: the first click moves from page one to
        // page two, and the second leaves the pager.
        w.click(R.id.ttp_btn_next).click(R.id.ttp_btn_next)
        // The <b> markup is rendered rather than shown, so only the text "Bye" remains.
        assertEquals("Bye", w.find<TextView>(R.id.tst_txt_text).text.toString())
        w.click(R.id.tst_btn_next)
        // done is set once the text task's control:end link has run.
        assertNotNull(w.done)
    }

    @Test
    fun formComponentsAndValidation() {
        val w = Willow("""
            entryPoint: form
            tasks:
              form:
                type: common.SimpleForm
                ${next("after")}
                bindings:
                  disposition: FILL
                  components:
                    - {type: Text, text: "<i>Hi</i>", horizontalAlign: center}
                    - {type: TextInput, id: name, hint: Name, mandatory: "true", mandatoryText: Needed}
                    - {type: TextInput, id: age, value: "7", validationRule: "script(bool): form.age > 17", validationText: Too young}
                    - {type: CheckBox, id: ok, text: Agree, checked: "true"}
                    - {type: Spinner, id: fruit, items: "['pear', 'apple']", selected: pear}
                    - {type: RadioLine, id: size, items: [{id: s, text: S}, {id: l, text: L}], selected: l}
                    - {type: RadioList, id: colours, items: "[{id: 1, text: 'red'}, {id: 2, text: 'blue'}]", singleSelection: "false", selectedIds: "[2]"}
                    - {type: Signature, id: sign}
                    - {type: Image, src: "res:ic_flash_on:drawable"}
                    - {type: Icon, src: "res:ic_flash_off:drawable", horizontalAlign: right}
                    - {type: Spacer}
                    - {type: Disabled, disabledWhen: "true"}
                    - {type: ButtonBar, id: bar, buttons: [{id: skip, text: Skip, action: NEXT}, {id: cancel, text: Cancel}]}
                    - {type: OkButton, text: Send}
              after:
                type: common.ContextDebugger
        """).start()
        val lay = w.find<LinearLayout>(R.id.tsf_lay)
        // Fourteen components are declared but 13 views are expected; one of Spacer and Disabled
        // adds none. The indexes used below are 1 name, 2 age, 5 size, 6 colours, 7 sign, 11
        // button bar and 12 send.
        assertEquals(13, lay.childCount)
        val name = lay.getChildAt(1) as EditText
        val age = lay.getChildAt(2) as EditText
        val send = lay.getChildAt(12) as Button
        // On the first send, name is empty (mandatory) and age is 7, which fails form.age > 17.
        send.performClick(); w.idle()
        // invalid: the form stays, each component shows its error, the values are cleared
        assertEquals("form", w.task)
        assertEquals("Needed", name.error.toString())
        assertEquals("Too young", age.error.toString())
        assertEquals(emptyMap<String, Any>(), w.out())
        // "18" passes form.age > 17, and a non-empty name satisfies mandatory.
        name.setText("Ann"); age.setText("18")
        (lay.getChildAt(5) as RadioGroup).getChildAt(0).let { (it as RadioButton).isChecked = true }
        val colours = (lay.getChildAt(6) as ViewGroup).findViewById<ListView>(R.id.crli_list_view)
        // The list allows several selections and id 2 is preselected, so clicking position 0 (red)
        // leaves ids 1 and 2 selected, read back as 1.0 and 2.0.
        colours.performItemClick(null, 0, 0)
        val pad = (lay.getChildAt(7) as ViewGroup).findViewById<SignaturePad>(R.id.csig_pad)
        // The pad gets a 200 by 100 size so the touches land inside it: down, move and up at x 10,
        // 60 and 110, y 50, 20 ms apart, draw one stroke, so sign yields a file with content.
        pad.layout(0, 0, 200, 100)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 20L, action, 10f + i * 50, 50f, 0))
        }
        send.performClick(); w.idle()
        assertEquals("after", w.task)
        val out = w.engine.currentContext["form"] as Map<*, *>
        // ok keeps its checked preset, and fruit keeps its preset "pear".
        assertEquals(listOf("Ann", "18", true, "pear", "s"), listOf("name", "age", "ok", "fruit", "size").map { out[it] })
        assertEquals(listOf(1.0, 2.0), (out["colours"] as List<*>).map { (it as Map<*, *>)["id"] })
        assertTrue(File(out["sign"] as String).length() > 0)
        // No date component is declared, yet the form's output is expected to hold a date string.
        assertTrue(out["date"] is String)
        // the debugger shows the context
        assertTrue(w.find<TextView>(R.id.tcd_text).text.contains("form="))
        // a cancel button clears the form's values and goes back
        w.engine.back(); w.idle()
        (w.find<LinearLayout>(R.id.tsf_lay).getChildAt(11) as ViewGroup).getChildAt(1).performClick(); w.idle()
        // Cancel has no action; because form is the entry task, going back leaves no current task.
        assertEquals(null, w.task)
    }

    @Test
    fun unknownFormComponentIsSkipped() {
        val w = Willow("""
            entryPoint: form
            tasks:
              form:
                type: common.SimpleForm
                links: [{condition: 'true', action: 'control:end'}]
                bindings:
                  disposition: FILL
                  components:
                    - {type: Txt, text: Hi}
                    - {type: OkButton, text: Send}
        """).start()
        // The unknown type Txt adds no view and does not stop the form, so only the OkButton
        // remains.
        assertEquals(1, w.find<LinearLayout>(R.id.tsf_lay).childCount)
    }

    @Test
    fun listScriptAndStorage() {
        // The app's files directory holds both people.json from the data saver and state.json from
        // the state saver.
        val dir = RuntimeEnvironment.getApplication().filesDir
        // The initial context carries dir, so the state task's tpl: path resolves to
        // <filesDir>/state.json.
        val w = Willow("""
            entryPoint: list
            tasks:
              list:
                type: common.ListSelector
                ${next("script")}
                bindings: {elements: "[{text: 'Ann', phone: '1'}, {text: 'Bob', phone: '2'}]", properties: "text,phone"}
              script:
                type: common.ScriptExecutor
                ${next("save")}
                bindings: {script: "list.text + ':' + list.phone", showOkButton: "true"}
              save:
                type: common.DataSaver
                ${next("load")}
                uniqueId: people
                data: "({who: script.result})"
              load:
                type: common.DataLoader
                ${next("state")}
                uniqueId: people
                globalVariableName: loaded
              state:
                type: common.StateSaver
                links: [{condition: 'true', action: 'control:end'}]
                bindings: {path: "tpl:${'$'}{dir}/state.json"}
        """, WillowContext().apply { put("dir", dir.path) }).start()
        // Position 1 is Bob, so list.text and list.phone become "Bob" and "2", and the script
        // yields "Bob:2".
        w.find<ListView>(R.id.tls_list_view).let { it.performItemClick(null, 1, 1) }; w.idle()
        // With showOkButton "true", the script task waits for OK instead of moving on.
        assertEquals("script", w.task)
        assertEquals("Bob:2", w.out()["result"])
        w.click(R.id.tse_btn_ok)
        // The saver writes its data to <uniqueId>.json in the files directory; whitespace is
        // stripped so the JSON layout does not matter.
        assertEquals("""{"who":"Bob:2"}""", File(dir, "people.json").readText().replace(Regex("\\s"), ""))
        // The loader puts the saved data into the global variable loaded and a success flag under
        // its own name.
        assertEquals(mapOf("who" to "Bob:2"), w.done!!["loaded"])
        assertEquals(true, (w.done!!["load"] as Map<*, *>)["success"])
        // The state saver's file records the task it ran in and the whole context, including the
        // loaded global.
        val state = Gson().fromJson(File(dir, "state.json").readText(), Map::class.java)
        assertEquals("state", state["currentTask"])
        assertEquals(mapOf("who" to "Bob:2"), (state["context"] as Map<*, *>)["loaded"])
    }
}
