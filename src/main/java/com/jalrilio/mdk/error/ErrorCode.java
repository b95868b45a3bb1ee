/*
 * Codes that Logger.error prints, by constant name, before the message.
 */
package com.jalrilio.mdk.error;

public enum ErrorCode
{
	BLUETOOTH_ERROR
}
