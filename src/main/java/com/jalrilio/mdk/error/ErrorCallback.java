/*
 * Receives the message of a Bluetooth failure.
 */
package com.jalrilio.mdk.error;

public interface ErrorCallback
{
	void onBluetoothError(String message);
}
