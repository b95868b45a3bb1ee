/*
 * Makes the named loggers that Adele's loggers pass their calls on to.
 */
package com.jalrilio.mdk.adele;

public interface LoggerFactory
{
	Logger getLogger(String name);
}
