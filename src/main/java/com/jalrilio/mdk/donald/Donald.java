/*
 * Loads the native library once when the class is first used and wraps the native calls that open
 * and close numbered sessions.
 */
package com.jalrilio.mdk.donald;

import android.util.Log;

public final class Donald
{
	static {
		try {
			System.loadLibrary("donald");
		} catch (final UnsatisfiedLinkError | SecurityException e) {
			Log.e("donald", e.getMessage(), e);
		}
	}
	

	public static native int createSessionNat();

	public static native void releaseSessionNat(int sessionId);

	
	public static Session createSession()
	{
		final int sessionId = createSessionNat();
		// A negative id from native code means no session, so the caller gets null.
		return sessionId >= 0 ? new Session(sessionId) : null;
	}

	public static void releaseSession(final Session session)
	{
		releaseSessionNat(session.getSessionId());
	}
	
}
