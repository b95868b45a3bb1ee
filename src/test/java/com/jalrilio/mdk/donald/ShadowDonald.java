// Stands in for the native library "donald" (libdonald.so, a JavaScript engine) behind Donald:
// a Robolectric shadow whose sessions are Rhino scopes. Registered in robolectric.properties.
package com.jalrilio.mdk.donald;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(Donald.class)
public class ShadowDonald {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<Integer, ScriptableObject> SESSIONS = new ConcurrentHashMap<>();

    @Implementation
    protected static int createSessionNat() {
        final int id = NEXT_ID.getAndIncrement();
        try (Context cx = Context.enter()) {
            SESSIONS.put(id, cx.initStandardObjects());
        }
        return id;
    }

    @Implementation
    protected static void releaseSessionNat(int sessionId) {
        SESSIONS.remove(sessionId);
    }

    /** The standard objects of a session, or null when there is no such session. */
    static ScriptableObject scope(int sessionId) {
        return SESSIONS.get(sessionId);
    }
}
