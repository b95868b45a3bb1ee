package com.jalrilio.mdk.donald;

/**
 * Filled by the native evaluation; which value is set depends on the evaluation type.
 */
public class ReturnValues
{
	public String updatedContextAsJson;
	public String stringValue;
	public boolean booleanValue;
	public int intValue;
	public double doubleValue;
	public String objectAsJsonValue;
	public boolean hasError;
	public String errorMessage;
}
