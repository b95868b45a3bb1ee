/*
 * Maps five Android log priorities onto four overloads each, plus an error form that prefixes an
 * error code. A subclass only implements the abstract log to decide where an entry goes.
 */
package com.jalrilio.mdk.adele;

import android.util.Log;

import com.jalrilio.mdk.error.ErrorCode;

/**
 * A named logger. Every form ends in {@link #log}; a call without a message logs the calling
 * method's name.
 */
public abstract class Logger
{
	protected abstract void log(int priority, Throwable t, String format, Object... args);

	private void trace(int priority)
	{
		// Index 0 of the stack trace is trace itself and index 1 is the one-line level method such
		// as v(), so index 2 is the method that called v(). Calling trace from any deeper helper
		// would log the wrong name.
		log(priority, null, new Throwable().getStackTrace()[2].getMethodName());
	}

	public void v() { trace(Log.VERBOSE); }
	public void v(String format, Object... args) { log(Log.VERBOSE, null, format, args); }
	public void v(Throwable t) { log(Log.VERBOSE, t, null); }
	public void v(Throwable t, String format, Object... args) { log(Log.VERBOSE, t, format, args); }

	public void d() { trace(Log.DEBUG); }
	public void d(String format, Object... args) { log(Log.DEBUG, null, format, args); }
	public void d(Throwable t) { log(Log.DEBUG, t, null); }
	public void d(Throwable t, String format, Object... args) { log(Log.DEBUG, t, format, args); }

	public void i() { trace(Log.INFO); }
	public void i(String format, Object... args) { log(Log.INFO, null, format, args); }
	public void i(Throwable t) { log(Log.INFO, t, null); }
	public void i(Throwable t, String format, Object... args) { log(Log.INFO, t, format, args); }

	public void w() { trace(Log.WARN); }
	public void w(String format, Object... args) { log(Log.WARN, null, format, args); }
	public void w(Throwable t) { log(Log.WARN, t, null); }
	public void w(Throwable t, String format, Object... args) { log(Log.WARN, t, format, args); }

	public void e() { trace(Log.ERROR); }
	public void e(String format, Object... args) { log(Log.ERROR, null, format, args); }
	public void e(Throwable t) { log(Log.ERROR, t, null); }
	public void e(Throwable t, String format, Object... args) { log(Log.ERROR, t, format, args); }

	public void error(ErrorCode code, String message, Throwable t)
	{
		// With an ErrorCode of BLUETOOTH_ERROR and the message "off", an implementation that
		// applies String.format logs "BLUETOOTH_ERROR: off", since the enum prints its constant
		// name.
		log(Log.ERROR, t, "%s: %s", code, message);
	}
}
