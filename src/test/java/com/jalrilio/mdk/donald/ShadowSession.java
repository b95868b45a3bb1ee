// Stands in for the native library "donald" behind Session: the code runs in Rhino with the
// context's keys as its global variables, and the globals come back as the updated context.
// Registered in robolectric.properties.
package com.jalrilio.mdk.donald;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.json.JsonParser;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Session.class)
public class ShadowSession {
    /**
     * Decides where the result is stored in ReturnValues; TEMPLATE also changes how the code is
     * wrapped before it runs.
     */
    private enum Kind { STRING, TEMPLATE, BOOLEAN, INT, DOUBLE, VOID, OBJECT }

    /**
     * Each native entry point passes its arguments unchanged to evaluate, along with its own kind.
     */
    @Implementation
    protected static int evaluateAsStringNat(int sessionId, String code, String contextAsJson, ReturnValues values) {
        return evaluate(Kind.STRING, sessionId, code, contextAsJson, values);
    }

    @Implementation
    protected static int evaluateTemplateNat(int sessionId, String code, String contextAsJson, ReturnValues values) {
        return evaluate(Kind.TEMPLATE, sessionId, code, contextAsJson, values);
    }

    @Implementation
    protected static int evaluateAsBooleanNat(int sessionId, String code, String contextAsJson, ReturnValues values) {
        return evaluate(Kind.BOOLEAN, sessionId, code, contextAsJson, values);
    }

    @Implementation
    protected static int evaluateAsIntNat(int sessionId, String code, String contextAsJson, ReturnValues values) {
        return evaluate(Kind.INT, sessionId, code, contextAsJson, values);
    }

    @Implementation
    protected static int evaluateAsDoubleNat(int sessionId, String code, String contextAsJson, ReturnValues values) {
        return evaluate(Kind.DOUBLE, sessionId, code, contextAsJson, values);
    }

    @Implementation
    protected static int evaluateAsVoidNat(int sessionId, String code, String contextAsJson, ReturnValues values) {
        return evaluate(Kind.VOID, sessionId, code, contextAsJson, values);
    }

    @Implementation
    protected static int evaluateAsObjectNat(int sessionId, String code, String contextAsJson, ReturnValues values) {
        return evaluate(Kind.OBJECT, sessionId, code, contextAsJson, values);
    }

    /** @return 0 on success, 1 on a script error (hasError set), -1 for an unknown session */
    private static int evaluate(Kind kind, int sessionId, String code, String contextAsJson, ReturnValues values) {
        // Session ids come from ShadowDonald. An id never created, or already released, yields -1
        // without touching values.
        final ScriptableObject standard = ShadowDonald.scope(sessionId);
        if (standard == null) {
            return -1;
        }
        // Context.enter binds a Rhino context to this thread, and try-with-resources exits it even
        // when evaluation throws.
        try (Context cx = Context.enter()) {
            // ES6 is needed for template literals, which the TEMPLATE kind relies on.
            cx.setLanguageVersion(Context.VERSION_ES6);
            // The context object is the global scope, in front of the standard objects.
            final Scriptable global = (Scriptable) new JsonParser(cx, standard).parseValue(contextAsJson);
            // Chaining to the standard objects gives scripts Math, JSON and the other built-ins,
            // while top-level assignments still land on the context object itself.
            global.setPrototype(standard);
            // With no parent scope, the object acts as the top-level scope.
            global.setParentScope(null);
            // Backslashes are doubled before backticks are escaped, so the backslashes added for
            // backticks are not doubled again. The text ${name} has ${n} becomes the literal
            // `${name} has ${n}`.
            final String source = kind == Kind.TEMPLATE ? "`" + code.replace("\\", "\\\\").replace("`", "\\`") + "`" : code;
            final Object result = cx.evaluateString(global, source, "donald", 1, null);
            switch (kind) {
                case STRING:
                case TEMPLATE:
                    // null and undefined both give a null string; any other value goes through
                    // JavaScript's ToString, so 2.0 prints as 2.
                    values.stringValue = result == null || Undefined.isUndefined(result) ? null : Context.toString(result);
                    break;
                case BOOLEAN:
                    values.booleanValue = Context.toBoolean(result);
                    break;
                case INT:
                    // ToNumber followed by a Java cast truncates toward zero: 2.9 gives 2, -2.9
                    // gives -2, and NaN gives 0.
                    values.intValue = (int) Context.toNumber(result);
                    break;
                case DOUBLE:
                    values.doubleValue = Context.toNumber(result);
                    break;
                case OBJECT:
                    // JSON.stringify returns undefined rather than a String for functions and
                    // undefined, so objectAsJsonValue is null in those cases.
                    final Object json = NativeJSON.stringify(cx, global, result, null, null);
                    values.objectAsJsonValue = json instanceof String ? (String) json : null;
                    break;
                default:
                    break;
            }
            // The whole global object is written back as JSON, including new variables and leaving
            // out deleted ones. Built-ins inherited from the prototype are not own properties, so
            // they stay out.
            values.updatedContextAsJson = (String) NativeJSON.stringify(cx, global, global, null, null);
            return 0;
        } catch (RhinoException | JsonParser.ParseException e) {
            values.hasError = true;
            values.errorMessage = e.getMessage();
            return 1;
        }
    }
}
