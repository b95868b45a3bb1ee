/*
 * Receives the exception that ended a Sniper search.
 */
package com.jalrilio.mdk.detrack.sniper;

public interface ErrorCallback
{
	void onError(Exception e);
}
