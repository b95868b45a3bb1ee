/*
 * Builds loggers that run String.format only when arguments are given, treat a null format as an
 * empty message, and append the throwable's stack trace on a new line. The result is printed with
 * the logger name as its tag.
 */
package com.jalrilio.mdk.adele.standard;

import android.util.Log;

import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.mdk.adele.LoggerFactory;

/**
 * Logs to android.util.Log, the logger name being the tag.
 */
public class StandardLoggerFactory implements LoggerFactory
{
	@Override
	public Logger getLogger(final String name)
	{
		return new Logger() {
			@Override
			protected void log(int priority, Throwable t, String format, Object... args)
			{
				String message = format == null ? "" : args.length == 0 ? format : String.format(format, args);
				if (t != null) {
					message += '\n' + Log.getStackTraceString(t);
				}
				Log.println(priority, name, message);
			}
		};
	}
}
