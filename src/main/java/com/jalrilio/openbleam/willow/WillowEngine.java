/*
 * Runs a workflow of tasks shown one at a time in a WillowView, keeping two parallel stacks in
 * Execution: task ids and a context snapshot for each of them. resume starts the run at the
 * workflow entry point. next runs the task's post-script, picks a target from the error handlers
 * or links, and then either pushes a task or ends the run through the listener's onDone. back pops
 * tasks, skipping any marked no-history. Configuration strings go through evaluate, which resolves
 * i18n, resource, template and script prefixes against the current context.
 */
package com.jalrilio.openbleam.willow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalrilio.mdk.donald.Donald;
import com.jalrilio.mdk.donald.Session;
import com.jalrilio.openbleam.willow.i18n.Babel;
import com.jalrilio.openbleam.willow.tasks.Link;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinitions;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WillowEngine {

    /**
     * Prefixes recognised by evaluate. The text after a script prefix is run as a script against
     * the current context, and the prefix fixes the result type.
     */
    private static final String OBJ_SCRIPT_PREFIX = "script(obj):";
    private static final String STR_SCRIPT_PREFIX = "script(str):";
    private static final String BOOL_SCRIPT_PREFIX = "script(bool):";
    private static final String INT_SCRIPT_PREFIX = "script(int):";
    private static final String DBL_SCRIPT_PREFIX = "script(dbl):";

    /**
     * tpl: renders a template, res: names an Android resource as name:type, and i18n: looks up a
     * label through Babel.
     */
    private static final String TEMPLATE_PREFIX = "tpl:";
    private static final String RESOURCES_PREFIX = "res:";
    private static final String I18N_PREFIX = "i18n:";

    private final TaskDefinitions taskDefinitions;
    private final Execution execution;
    private final WillowView willowView;
    private TaskInstance currentInstance;
    private final Babel babel;
    private WillowListener listener;
    /**
     * Created lazily by getDonaldSession and released in pause, so any evaluation after a pause
     * gets a new session.
     */
    private Session dSession;

    public WillowEngine(TaskDefinitions taskDefinitions, Execution execution, WillowView willow,
                        Babel babel) {
        this.taskDefinitions = taskDefinitions;
        this.execution = execution;
        this.willowView = willow;
        this.babel = babel;
    }

    /**
     * Without Babel, i18n: strings are not resolved and evaluate returns them unchanged.
     */
    public WillowEngine(TaskDefinitions taskDefinitions, Execution execution,
                        WillowView willow) {
        this(taskDefinitions, execution, willow, null);
    }

    public void setListener(WillowListener listener) {
        this.listener = listener;
    }

    public WillowListener getListener() {
        return listener;
    }

    /**
     * synchronized so that concurrent evaluations share one session instead of each creating its
     * own.
     */
    private synchronized Session getDonaldSession() {
        if (dSession == null) {
            dSession = Donald.createSession();
        }
        return dSession;
    }

    public synchronized void resume() {
        // On the first call only, this seeds the task stack with the entry point and the context
        // stack with one matching snapshot, so both stacks start at the same length.
        if (!execution.isStarted()) {
            execution.getTasksStack().add(execution.getWorkflow().getEntryPoint());

            WillowContext previousContext = execution.getCurrentContext();
            if (previousContext != null) {
                // A deep copy, so edits made during the run do not reach the previous context
                // object.
                execution.getContextsStack().add(previousContext.deepCopy());
            } else {
                execution.getContextsStack().add(new WillowContext());
            }

            execution.setStarted(true);
            showCurrentTask();
        } else {
            if (currentInstance != null)
                currentInstance.resume();
        }
    }

    public synchronized void pause() {
        if (currentInstance != null)
            currentInstance.pause();

        // The next evaluation recreates the session through getDonaldSession.
        if (dSession != null) {
            Donald.releaseSession(dSession);
            dSession = null;
        }
    }

    private synchronized void showCurrentTask() {
        // The outgoing instance is paused before the next one is built and resumed.
        if (currentInstance != null) {
            currentInstance.pause();
        }

        String currentTaskId = execution.getCurrentTask();
        if (currentTaskId != null) {
            // show view
            TaskConfiguration taskConfiguration = execution.getWorkflow().getTasks().get(currentTaskId);
            // Precondition: the task id must exist in the workflow, and its type must exist in
            // TaskDefinitions, which builds the instance.
            TaskInstance taskInstance = taskDefinitions.get(taskConfiguration.getType())
                    .getView(this, willowView.getContext(), taskConfiguration);
            currentInstance = taskInstance;
            // Padding such as "16dp" is converted to pixels, and replaceContent posts the view
            // swap to the main thread.
            willowView.replaceContent(taskInstance.getAndroidView(), dimStrToPixels(taskConfiguration.getPadding()));
            if (listener != null)
                listener.onTitleChange(taskInstance.getTitle());

            // resume view
            taskInstance.resume();
        } else {
            // end view
            willowView.clear();
            if (listener != null)
                listener.onTitleChange(null);
            // With no current task the run is over: the view is emptied, the title is cleared with
            // null, and onDone receives the final context.
            done();
        }
    }

    /**
     * Only values ending in "dp" are converted; null or any other unit gives 0. Example: "16dp" at
     * density 2.0 gives 16 × 2.0 + 0.5 = 32.5, truncated to 32, so the added 0.5 rounds to the
     * nearest pixel.
     */
    private int dimStrToPixels(String value) {
        if (value == null) {
            return 0;
        } else {
            if (value.endsWith("dp")) {
                DisplayMetrics metrics = willowView.getContext().getResources().getDisplayMetrics();
                // The text before "dp" must be an integer, so "1.5dp" throws
                // NumberFormatException.
                int dp = Integer.valueOf(value.substring(0, value.length() - 2));
                return (int) ((dp * metrics.density) + 0.5f);
            } else
                return 0;
        }
    }

    private synchronized void done() {
        if (listener != null) {
            listener.onDone(execution.getCurrentContext());
        }
    }

    public synchronized void next() {
        String currentTaskId = execution.getCurrentTask();
        TaskConfiguration taskConfiguration = execution.getWorkflow().getTasks().get(currentTaskId);

        WillowContext currentContext = execution.getCurrentContext();

        // execute postscript if any
        String postScript = taskConfiguration.getPostScript();
        if (postScript != null) {
            // The post-script runs first, so the error handlers and link conditions below see
            // whatever it wrote to the context.
            evaluateScriptAsVoid(postScript);
        }

        // test errors
        boolean errorsHandled = false;
        // Kept when no error handler and no link applies, which ends the run.
        String nextTaskId = "control:end";
        List<com.jalrilio.openbleam.willow.tasks.Error> errors = taskConfiguration.getErrors();
        if (errors != null && !errors.isEmpty()) {
            // Handlers are tried in order and the first match wins. Once errorsHandled is set, the
            // remaining handlers are skipped.
            for (com.jalrilio.openbleam.willow.tasks.Error error : errors) {
                if (!errorsHandled) {
                    String code = evaluateAsString(error.getCode());
                    Map<String, Object> currentContextOfTask = null;
                    // The task's error_code is kept in its own map, stored in the context under
                    // the task id.
                    if (currentContext.get(currentTaskId) != null) {
                        currentContextOfTask = (Map<String, Object>) currentContext.get(currentTaskId);
                    }
                    Object codeInContext = currentContextOfTask != null ? currentContextOfTask.get("error_code") : null;

                    // a null code matches any error code
                    if (codeInContext != null) {
                        // A handler matches when the task recorded an error_code and the handler's
                        // code is either null or equal to that code's string form. For example, a
                        // stored 404 matches the code "404".
                        errorsHandled =
                            code == null || codeInContext.toString().equals(code);
                        if (errorsHandled) {
                            String message = evaluateAsString(error.getMessage());
                            // Stores the message globally under the evaluated variable name. A
                            // null message removes that variable, and a null name is ignored by
                            // WillowContext.put.
                            addToGlobalContext(evaluateAsString(error.getVariable()), message);
                            nextTaskId = error.getAction();
                        }
                    }
                }
            }
        }

        // test conditions
        if (!errorsHandled) {
            // Links are tried in order. The first one with no condition, or with a condition that
            // evaluates to true, wins.
            for (Link link : taskConfiguration.getLinks()) {
                if (link.getCondition() == null || Boolean.TRUE.equals(evaluateAsBoolean(link.getCondition()))) {
                    nextTaskId = link.getAction();
                    break;
                }
            }
        }

        Log.i("willow", "next() - action=" + nextTaskId);

        // do next
        String[] nextTask = nextTaskId.split(":");
        // Actions have the form kind:id. "task:x" launches task x, "control:end" ends the run, and
        // any other action does nothing.
        if (Objects.equals(nextTask[0], "task")) {
            launchNewTask(nextTask[1]);
        } else if (Objects.equals(nextTask[0], "control") && Objects.equals(nextTask[1], "end")) {
            done();
        }
    }

    private void launchNewTask(String taskId) {
        // The new snapshot is pushed before any unwinding, so it stays on top while older
        // snapshots are removed beneath it.
        execution.getContextsStack().add(execution.getCurrentContext().deepCopy());
        List<String> tasksStack = execution.getTasksStack();
        // Launching a task already on the stack unwinds back to it. Example: tasks [A,B,C] with
        // snapshots [a,b,c] plus the new n; launching B removes C with c and B with b, leaving [A]
        // and [a,n], then pushes B, giving [A,B] and [a,n].
        if (tasksStack.contains(taskId)) {
            // remove tasks from the top of the stack down to taskId
            String elem;
            do {
                int index = tasksStack.size() - 1;
                elem = tasksStack.get(index);
                tasksStack.remove(index);
                // its context snapshot goes too (the new snapshot stays on top)
                execution.getContextsStack().remove(index);
            } while (!Objects.equals(elem, taskId));
        }
        tasksStack.add(taskId);
        // Showing a task builds Android views, so it runs on the main thread.
        runOnUiThread(() -> showCurrentTask());
    }

    private void runOnUiThread(Runnable run) {
        // Runs the task inline when already on the main thread. Otherwise it posts it to a Handler
        // on the view context's main looper.
        Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();

        if (looper == mainLooper)
            run.run(); // Already running on ui thread
        else
            new Handler(willowView.getContext().getMainLooper()).post(run);
    }

    /**
     * If the current task instance handles the back action, nothing else happens;
     * otherwise the engine goes back one task.
     */
    public void back() {
        // When the task instance returns true from back, the stacks are left unchanged.
        if (currentInstance == null || !currentInstance.back()) {
            // task did not handle back
            List<String> tasksStack = execution.getTasksStack();
            List<WillowContext> contextsStack = execution.getContextsStack();
            if (tasksStack.size() > 0) {
                // Each pop removes a task and its snapshot together, which keeps the two stacks
                // the same length.
                tasksStack.remove(tasksStack.size() - 1);
                contextsStack.remove(contextsStack.size() - 1);

                // remove "no history" tasks
                while (tasksStack.size() > 0) {
                    String taskId = tasksStack.get(tasksStack.size() - 1);
                    // Tasks flagged no-history are popped as well. The loop stops at the first
                    // task without the flag, or when the stack is empty.
                    if (!execution.getWorkflow().getTasks().get(taskId).isNoHistory()) {
                        break;
                    }

                    tasksStack.remove(tasksStack.size() - 1);
                    contextsStack.remove(contextsStack.size() - 1);
                }
            }
            // Views are built on the UI thread, as in launchNewTask.
            runOnUiThread(() -> showCurrentTask());
        }
        // else task instance has handled back
    }

    public Object evaluate(String baseString) {
        if (baseString == null) {
            return null;
        }

        // The label is trimmed and looked up, and the translation is evaluated again, so it can
        // itself carry a prefix.
        if (babel != null && baseString.startsWith(I18N_PREFIX)) {
            String label = baseString.substring("i18n:".length()).trim();
            return evaluate(babel.getString(label));
        }

        if (baseString.startsWith(RESOURCES_PREFIX)) {
            baseString = baseString.substring(RESOURCES_PREFIX.length());

            // The remainder must be name:type. For example, "res:app_name:string" looks up
            // app_name of type string in the app package and returns its text. A missing type part
            // throws.
            String resourceName = baseString.split(":")[0];
            String resourceType = baseString.split(":")[1];
            String packageName = getAndroidContext().getPackageName();
            int resourceId = getAndroidContext().getResources().getIdentifier(resourceName, resourceType, packageName);

            // Each listed type returns that resource's value. Any other type returns null.
            switch (resourceType) {
                case "layout":
                    return getAndroidContext().getResources().getLayout(resourceId);

                case "drawable":
                    return getAndroidContext().getResources().getDrawable(resourceId);

                case "color":
                    return getAndroidContext().getResources().getColor(resourceId);

                case "integer":
                    return getAndroidContext().getResources().getInteger(resourceId);

                case "string":
                    return getAndroidContext().getResources().getString(resourceId);

                case "xml":
                    return getAndroidContext().getResources().getXml(resourceId);

                default:
            }
            return null;

        } else if (baseString.startsWith(TEMPLATE_PREFIX)) {
            String template = baseString.substring(TEMPLATE_PREFIX.length());
            String evaluation = getDonaldSession().evaluateTemplate(template, execution.getCurrentContext());
            // Template and string-script results are passed back through evaluate, so output that
            // starts with a prefix is resolved in turn.
            return evaluate(evaluation);

        } else if (baseString.startsWith(STR_SCRIPT_PREFIX)) {
            String script = baseString.substring(STR_SCRIPT_PREFIX.length());
            String evaluation = getDonaldSession().evaluateAsString(script, execution.getCurrentContext());
            return evaluate(evaluation);

        } else if (baseString.startsWith(BOOL_SCRIPT_PREFIX)) {
            String script = baseString.substring(BOOL_SCRIPT_PREFIX.length());
            // Typed script results are returned as they are, without another pass.
            return getDonaldSession().evaluateAsBoolean(script, execution.getCurrentContext());

        } else if (baseString.startsWith(INT_SCRIPT_PREFIX)) {
            String script = baseString.substring(INT_SCRIPT_PREFIX.length());
            return getDonaldSession().evaluateAsInt(script, execution.getCurrentContext());

        } else if (baseString.startsWith(DBL_SCRIPT_PREFIX)) {
            String script = baseString.substring(DBL_SCRIPT_PREFIX.length());
            return getDonaldSession().evaluateAsDouble(script, execution.getCurrentContext());

        } else if (baseString.startsWith(OBJ_SCRIPT_PREFIX)) {
            String script = baseString.substring(OBJ_SCRIPT_PREFIX.length());
            return getDonaldSession().evaluateAsObject(script, execution.getCurrentContext());
        }

        // Text with no recognised prefix is returned unchanged, as is i18n: text when no Babel is
        // set.
        return baseString;
    }

    public Object evaluateScript(String script) {
        return getDonaldSession().evaluateAsObject(script, execution.getCurrentContext());
    }

    public void evaluateScriptAsVoid(String script) {
        getDonaldSession().evaluateAsVoid(script, execution.getCurrentContext());
    }

    public boolean evaluateScriptAsBoolean(String script) {
        return getDonaldSession().evaluateAsBoolean(script, execution.getCurrentContext());
    }

    public String evaluateAsString(String baseString) {
        if (baseString == null)
            return null;

        // The evaluated result must be a String or null. A Boolean or number from a typed script
        // fails the cast.
        return (String) evaluate(baseString);
    }

    public Spanned evaluateAsHtml(String baseString) {
        if (baseString == null)
            return null;

        return Html.fromHtml((String) evaluate(baseString));
    }

    public Spanned evaluateAsHtmlOrDefault(String baseString, String def) {
        if (baseString == null)
            return Html.fromHtml(def);

        String resultString = (String) evaluate(baseString);
        // The default also applies when the input evaluates to null.
        if (resultString == null)
            return Html.fromHtml(def);

        Spanned spanned = Html.fromHtml(resultString);

        return spanned != null ? spanned : Html.fromHtml(def);
    }

    public Spanned evaluateAsHtmlOrDefault(String baseString, int defResId) {
        return evaluateAsHtmlOrDefault(baseString, getAndroidContext().getString(defResId));
    }

    public Boolean evaluateAsBoolean(Object baseObject) {
        if (baseObject == null)
            return null;

        if (baseObject instanceof Boolean)
            return (Boolean) baseObject;
        else if (baseObject instanceof String) {
            String baseString = (String) baseObject;

            // Literal true or false is decided directly, ignoring case and surrounding spaces. Any
            // other string goes through evaluate and must yield a Boolean or null.
            if (baseString.trim().compareToIgnoreCase("true") == 0)
                return true;
            else if (baseString.trim().compareToIgnoreCase("false") == 0)
                return false;
            else
                return (Boolean) evaluate(baseString);
        }

        // Any other object type gives null, which next treats as a failed condition.
        return null;
    }

    private Map<String, Object> getContextOfCurrentTask() {
        String currentTask = execution.getCurrentTask();
        WillowContext currentContext = execution.getCurrentContext();

        // Each task keeps its variables in its own map, stored in the context under the task id
        // and created on first use.
        Map<String, Object> infoTask = (Map<String, Object>) currentContext.get(currentTask);
        if (infoTask == null) {
            infoTask = new HashMap<>();
            currentContext.put(currentTask, infoTask);
        }

        return infoTask;
    }

    public void addToContext(String varName, Object value) {
        Map<String, Object> context = getContextOfCurrentTask();
        context.put(varName, value);
    }

    public void addToGlobalContext(String varName, Object value) {
        WillowContext context = getCurrentContext();
        // Writes at the top level of the context, shared by all tasks. A null value removes the
        // variable.
        context.put(varName, value);
    }

    public void removeFromContext(String varName) {
        Map<String, Object> context = getContextOfCurrentTask();
        context.remove(varName);
    }

    public void clearContextOfCurrentTask() {
        Map<String, Object> context = getContextOfCurrentTask();
        // Empties the current task's map but leaves the map itself in the context.
        context.clear();
    }

    public WillowContext getCurrentContext() {
        return execution.getCurrentContext();
    }

    public String getCurrentTask() {
        return execution.getCurrentTask();
    }

    public Context getAndroidContext() {
        return willowView.getContext();
    }

    public Execution getExecution() {
        return execution;
    }
}
