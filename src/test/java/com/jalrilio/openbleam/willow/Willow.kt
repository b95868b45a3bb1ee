package com.jalrilio.openbleam.willow

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.view.View
import com.jalrilio.openbleam.willow.i18n.Babel
import com.jalrilio.openbleam.willow.tasks.TaskDefinitions
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.StringReader
import java.net.InetSocketAddress

/** A workflow shown in a WillowView of an activity, as DrarivexWillowFragment shows factory.yaml. */
class Willow(workflow: Workflow, context: WillowContext = WillowContext(), babel: Babel? = null) {
    constructor(yaml: String, context: WillowContext = WillowContext(), babel: Babel? = null) :
        this(WillowUtil.readWorkflow(TaskDefinitions(), StringReader(yaml.trimIndent())), context, babel)

    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val view = WillowView(activity, null).also { activity.setContentView(it) }
    val engine = WillowEngine(TaskDefinitions(), Execution(workflow, context), view, babel)
    /** Titles given to the listener, and whether each came on the main thread. */
    val titles = mutableListOf<String?>()
    val onMain = mutableListOf<Boolean>()
    var done: WillowContext? = null

    init {
        engine.listener = object : WillowListener {
            override fun onTitleChange(title: Spanned?) {
                titles += title?.toString()
                onMain += Looper.myLooper() == Looper.getMainLooper()
            }
            override fun onDone(context: WillowContext) { done = context }
        }
    }

    fun start() = apply { engine.resume(); idle() }
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /** Read under the engine's lock: next() moves the task on and posts its view to the main thread under it. */
    val task: String? get() = synchronized(engine) { engine.currentTask }
    val shown: View get() = view.getChildAt(0)
    @Suppress("UNCHECKED_CAST")
    fun out(task: String = this.task!!) = engine.currentContext[task] as Map<String, Any?>
    fun <T : View> find(id: Int): T = shown.findViewById(id)
    fun click(id: Int) = apply { find<View>(id).performClick(); idle() }
    /** Waits for work on other threads, running what they post to the main thread. */
    fun until(condition: Willow.() -> Boolean) = apply {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
        idle()
        check(condition()) { "timed out on task $task" }
    }
}

/** A server on 127.0.0.1 answering each path with a handler's (status, body). */
class Loopback : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    val root = "http://127.0.0.1:${server.address.port}"

    fun on(path: String, handler: (HttpExchange) -> Pair<Int, String>) = apply {
        server.createContext(path) { exchange ->
            val (status, body) = handler(exchange)
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    override fun close() = server.stop(0)
}
