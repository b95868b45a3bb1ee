package com.jalrilio.openbleam.willow

import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.jalrilio.openbleam.willow.i18n.Babel
import com.jalrilio.openbleam.willow.i18n.Translation
import com.jalrilio.openbleam.willow.tasks.TaskDefinitions
import com.jalrilio.openbleam.willow.util.Md5Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URLEncoder
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WillowRequestersTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own server on a
     * free port and its own seen list.
     */
    private val server = Loopback()
    private val seen = mutableListOf<String>()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Saved here so stop() can undo workflowPage's Locale.setDefault, which would otherwise leak
     * into later tests.
     */
    private val locale = Locale.getDefault()

    @After
    fun stop() {
        server.close()
        Locale.setDefault(locale)
    }

    /**
     * apiRoot and bearer are put first, so a pair that uses the same key overrides them.
     */
    private fun context(vararg pairs: Pair<String, Any>) = WillowContext().apply {
        put("apiRoot", server.root); put("bearer", "tok"); pairs.forEach { put(it.first, it.second) }
    }

    /**
     * Ending after the task is what sets done, the condition most tests wait on with until.
     */
    private val end = "links: [{condition: 'true', action: 'control:end'}]"

    /**
     * The handler returns data only when the body carries "t1". Otherwise it returns a null thing
     * with an error whose extensions type is "openbleam#NOT_FOUND". The test expects the
     * error_code to be only the part after '#', which is what the errors rule matches on.
     */
    @Test
    fun graphQlSuccessAndErrorCode() {
        server.on("/graphql") { ex ->
            val body = ex.requestBody.reader().readText()
            seen += "${ex.requestHeaders.getFirst("Authorization")} $body"
            200 to if (body.contains("\"t1\"")) """{"data":{"thing":{"name":"Lamp"}}}"""
            else """{"data":{"thing":null},"errors":[{"message":"no","extensions":{"type":"openbleam#NOT_FOUND"}}]}"""
        }
        val yaml = """
            entryPoint: q
            tasks:
              q:
                type: common.GraphQlRequester
                endpoint: "tpl:${'$'}{apiRoot}/graphql"
                request: "query(${'$'}id: ID) { thing(id: ${'$'}id) { name } }"
                authentication: "tpl:Bearer ${'$'}{bearer}"
                variables: [{name: id, value: "script(str): wanted"}]
                successRule: "script(bool): q.data.thing != null"
                errors: [{code: NOT_FOUND, message: Missing, variable: message, action: "control:end"}]
                $end
        """
        val found = Willow(yaml, context("wanted" to "t1")).start().until { done != null }
        assertEquals(mapOf("thing" to mapOf("name" to "Lamp")), found.out("q")["data"])
        assertEquals(listOf(true, "NONE"), listOf(found.out("q")["success"], found.out("q")["problem"]))
        assertTrue(seen[0].startsWith("Bearer tok {"))
        // Whitespace is stripped because the layout of the JSON body is not fixed. The id variable
        // comes from the context value wanted.
        assertTrue(seen[0].replace(Regex("\\s"), "").contains("\"variables\":{\"id\":\"t1\"}"))
        val missing = Willow(yaml, context("wanted" to "t2")).start().until { done != null }
        // The successRule fails on a null thing, so problem is CUSTOM and the NOT_FOUND rule
        // stores Missing in message.
        assertEquals(listOf(false, "CUSTOM", "NOT_FOUND"), listOf("success", "problem", "error_code").map { missing.out("q")[it] })
        assertEquals("Missing", missing.done!!["message"])
        // a new run on the context of the failed one clears its code
        val again = Willow(yaml, missing.done!!.apply { put("wanted", "t1") }).start().until { done != null }
        // The reused context still carries the failed run's q entry, and the new run must not keep
        // its error_code.
        assertEquals(listOf(true, null), listOf("success", "error_code").map { again.out("q")[it] })
    }

    @Test
    fun restMethodHeadersCacheAndErrorCode() {
        // count only rises on accepted requests, so the body numbers show how many requests
        // reached the server: 1, then 2 for the cache refresh, then 3.
        var count = 0
        server.on("/rest") { ex ->
            seen += ex.requestMethod
            if (ex.requestHeaders.getFirst("X-Key") == "k") 200 to """{"n":${++count}}""" else 403 to "{}"
        }
        fun yaml(cache: String) = """
            entryPoint: r
            tasks:
              r:
                type: common.RestRequester
                errors: [{code: "403", message: Denied, variable: message, action: "control:end"}]
                $end
                bindings:
                  endpoint: "tpl:${'$'}{apiRoot}/rest"
                  method: POST
                  headers: [{key: X-Key, value: "script(str): key"}]
                  cachingStartegy: $cache
                  uniqueId: r1
        """
        // The POST method and the header value come from the bindings, and the X-Key value is
        // evaluated from the context value key.
        val first = Willow(yaml("SIMPLE"), context("key" to "k")).start().until { done != null }
        assertEquals(mapOf("n" to 1.0), first.out("r")["response"])
        assertEquals("POST", seen[0])
        // the cached response goes on at once; the request still refreshes the cache
        val cached = Willow(yaml("SIMPLE"), context("key" to "k")).start()
        assertEquals(mapOf("n" to 1.0), cached.done!!.let { (it["r"] as Map<*, *>)["response"] })
        val cacheFile = File(app.filesDir, "rest-requester/r1")
        // The refresh request writes its raw body to filesDir/rest-requester/ under the uniqueId,
        // and the test waits for that file to show n 2.
        cached.until { cacheFile.readText() == """{"n":2}""" }
        val denied = Willow(yaml("NONE"), context("key" to "bad")).start().until { done != null }
        // Here error_code is the HTTP status as an Int, unlike the GraphQL code string.
        assertEquals(403, denied.out("r")["error_code"])
        assertEquals("Denied", denied.done!!["message"])
        // a new run on the context of the failed one clears its code
        val again = Willow(yaml("NONE"), denied.done!!.apply { put("key", "k") }).start().until { done != null }
        // n is 3 because the cache refresh in the previous run was the second accepted request.
        assertEquals(listOf(mapOf("n" to 3.0), null), listOf("response", "error_code").map { again.out("r")[it] })
    }

    @Test
    fun restErrorIsNotCached() {
        server.on("/rest") { 500 to """{"error":"down"}""" }
        val w = Willow("""
            entryPoint: r
            tasks:
              r:
                type: common.RestRequester
                $end
                bindings: {endpoint: "tpl:${'$'}{apiRoot}/rest", method: GET, cachingStartegy: SIMPLE, uniqueId: r2}
        """, context()).start().until { done != null }
        assertEquals(500, w.out("r")["error_code"])
        assertEquals(false, File(app.filesDir, "rest-requester/r2").exists())
    }

    @Test
    fun storeUploaderPostsTheFile() {
        server.on("/store/graphql") { ex ->
            seen += ex.requestHeaders.getFirst("Authorization") + " " + ex.requestBody.reader().readText()
            200 to """{"data":{"storeResource":{"resource":{"name":"hello.txt"}}}}"""
        }
        val w = Willow("""
            entryPoint: up
            tasks:
              up:
                type: common.StoreUploader
                bucketId: "script(str): bucket"
                resourceName: hello.txt
                overwrite: "true"
                contentType: text/plain
                base64StringContent: "'aGVsbG8='"
                successRule: "script(bool): up.errors == null"
                $end
        """, context("bucket" to "b1")).start().until { done != null }
        assertEquals(true, w.out("up")["success"])
        assertEquals(mapOf("storeResource" to mapOf("resource" to mapOf("name" to "hello.txt"))), w.out("up")["data"])
        assertTrue(seen[0].startsWith("Bearer tok "))
        // bucketId comes from its script and overwrite from the string "true". partName "file" and
        // detectMediaType true are not set in the YAML.
        assertTrue(seen[0].contains("""bucketId: \"b1\" partName: \"file\" detectMediaType: true overwrite: true"""))
        // The file content sits between the blank line that ends the part headers and the CRLF
        // after it.
        assertTrue(seen[0].contains("filename=\"hello.txt\"") && seen[0].contains("\r\n\r\nhello\r\n"))
    }

    @Test
    fun storeUploaderFailsOnAnErrorStatus() {
        server.on("/store/graphql") { 500 to """{"errors":[{"message":"down"}]}""" }
        val w = Willow("""
            entryPoint: up
            tasks:
              up:
                type: common.StoreUploader
                bucketId: b1
                resourceName: hello.txt
                base64StringContent: "'aGVsbG8='"
                $end
        """, context()).start().until { done != null }
        assertEquals(false, w.out("up")["success"])
    }

    @Test
    fun openDocumentDownloadsOnceAndOpensIt() {
        server.on("/doc.pdf") { seen += "GET"; 200 to "%PDF-1.4 doc" }
        val yaml = """
            entryPoint: menu
            tasks:
              menu:
                type: common.SimpleText
                links: [{condition: 'true', action: 'task:doc'}]
                bindings: {text: Docs}
              doc:
                type: common.OpenDocument
                bindings: {path: "tpl:${'$'}{apiRoot}/doc.pdf"}
        """
        val name = Md5Util.ofString("${server.root}/doc.pdf") + ".pdf"
        repeat(2) {
            val w = Willow(yaml, context()).start().click(R.id.tst_btn_next)
            // OpenDocument returns to menu after it starts the viewer, so waiting for menu also
            // waits for the download.
            w.until { w.task == "menu" }
            // nextStartedActivity removes the intent it returns, so each pass reads the intent its
            // own run started.
            val intent = shadowOf(w.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("content://${app.packageName}.willow_file_provider/willow_docs/$name", intent.data.toString())
            assertEquals("application/pdf", intent.type)
        }
        assertEquals("%PDF-1.4 doc", File(app.filesDir, "docs/$name").readText())
        assertEquals(listOf("GET"), seen)
    }

    /** factory.yaml with the context DrarivexWillowFragment seeds, on a French device. */
    @Test
    fun workflowPage() {
        // Answers the download that the home menu's first button starts, recording the request URI
        // and Authorization header.
        server.on("/store/data/document/name/workspace/private/phones.json") { ex ->
            seen += "${ex.requestURI} ${ex.requestHeaders.getFirst("Authorization")}"
            200 to """[{"name":"Ann","phone":"123"}]"""
        }
        server.on("/store/graphql") { ex ->
            seen += ex.requestBody.reader().readText()
            200 to """{"data":{"storeResource":{"resource":{"name":"phones.json"}}}}"""
        }
        val res = app.resources
        val context = WillowContext()
        context.put("bearer", "tok")
        context.put("apiRoot", server.root)
        // Workspace and resource names come from string resources. phonesFileUrl URL-encodes the
        // private workspace name, and the handler path above expects it to come out as "private".
        context.put("workspaceId_standard", res.getString(R.string.workspace_standard_id))
        val privateName = res.getString(R.string.workspace_private_name)
        val phones = res.getString(R.string.phone_directory_resource_name)
        context.put("phoneResourceName", "/workspace/$privateName/$phones")
        context.put("phonesFileUrl", "${context["apiRoot"]}/store/data/document/name/workspace/${URLEncoder.encode(privateName, "UTF-8")}/$phones?mode=download")
        Locale.setDefault(Locale.FRANCE)
        val en = Translation.loadFromAssets(app, "factory_strings-en.yaml", "en")
        val fr = Translation.loadFromAssets(app, "factory_strings-fr.yaml", "fr")
        // The French translation is picked when the default locale is French, and both English and
        // the picked translation are given to the Babel.
        val used = if (Locale.getDefault() in listOf(Locale.FRANCE, Locale.FRENCH, Locale.CANADA_FRENCH)) fr else en
        val w = Willow(WillowUtil.readWorkflowFromAssets(app, TaskDefinitions(), "factory.yaml"), context, Babel(en, used)).start()
        // The assertions below read this same reference after later moves and expect it to show
        // them.
        val stack = w.engine.execution.tasksStack

        assertEquals("Téléphones", w.titles.last())
        val buttons = w.find<LinearLayout>(R.id.tsm_lay_buttons)
        assertEquals("Voir les téléphones", (buttons.getChildAt(0) as Button).text.toString())
        buttons.getChildAt(0).performClick()
        w.until { w.task == "phones" }
        // seen[0] is the download, with the mode query kept and the bearer token added.
        assertEquals("/store/data/document/name/workspace/private/phones.json?mode=download Bearer tok", seen[0])
        assertEquals("Choisissez un téléphone", w.titles.last())
        w.find<ListView>(R.id.tls_list_view).performItemClick(null, 0, 0); w.idle()
        assertEquals(listOf("Ann", "123"), listOf(w.titles.last(), w.find<TextView>(R.id.tst_txt_text).text.toString()))
        // The four entries include the download task. The second back below skips it and lands
        // straight on home.
        assertEquals(4, stack.size)
        // back twice: the download task is not kept in the history
        w.engine.back(); w.engine.back(); w.idle()
        assertEquals(listOf("home"), stack)
        assertEquals("Téléphones", w.titles.last())

        (w.find<LinearLayout>(R.id.tsm_lay_buttons).getChildAt(1) as Button).performClick()
        w.until { w.task == "add" }
        val form = w.find<LinearLayout>(R.id.tsfs_lay)
        (form.getChildAt(0) as EditText).setText("Bob")
        (form.getChildAt(1) as EditText).setText("456")
        form.getChildAt(2).performClick()
        w.until { w.task == "saved" }
        // seen[2] is the upload body: the new list, with Bob added after the downloaded Ann, is
        // stored under phoneResourceName.
        assertTrue(seen[2].contains("""bucketId: \"#document\""""))
        assertTrue(seen[2].contains("filename=\"/workspace/private/phones.json\""))
        assertTrue(seen[2].contains("""[{"name":"Ann","phone":"123"},{"name":"Bob","phone":"456"}]"""))
        assertEquals("Le téléphone est enregistré.", w.find<TextView>(R.id.tst_txt_text).text.toString())
        w.click(R.id.tst_btn_next)
        // Next from the saved task leaves only home on the stack.
        assertEquals(listOf("home"), stack)
    }
}
