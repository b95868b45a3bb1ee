package com.jalrilio.mdk.adele;

/**
 * Loggers are handed out at once, mostly from static fields, and pass every call on to the
 * logger of the factory configured at that time. Nothing is logged until {@link #configure}.
 */
public final class Adele
{
	private static volatile LoggerFactory factory;

	private Adele() { }

	public static void configure(final LoggerFactory loggerFactory)
	{
		factory = loggerFactory;
	}

	public static Logger getLogger(final String name)
	{
		return new Logger() {
			private LoggerFactory source;
			private Logger target;

			@Override
			protected synchronized void log(int priority, Throwable t, String format, Object... args)
			{
				final LoggerFactory current = factory;
				if (current == null) {
					return;
				}
				if (current != source) {
					source = current;
					target = current.getLogger(name);
				}
				target.log(priority, t, format, args);
			}
		};
	}
}
