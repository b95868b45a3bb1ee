/*
 * Runs script code in a native session known by its int id. The map context goes in as JSON, and
 * the script's changes are written back into that same map. Each public evaluate method passes a
 * type tag to doEvaluation. doEvaluation picks the matching native call and, when it returns zero,
 * rebuilds the context and returns the value from the ReturnValues holder. The wrappers then keep
 * the value only if it has the expected Java type.
 */
package com.jalrilio.mdk.donald;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class Session
{
	/**
	 * Type token for HashMap<String, Object>, so Gson parses the updated context into a mutable
	 * map whose JSON numbers become Double values.
	 */
	public static final Type MAP_TYPE = new TypeToken<HashMap<String, Object>>() {}.getType();
	public static final Gson GSON = new Gson();
	
	public final int sessionId;

	/**
	 * Selects which native entry point doEvaluation calls and which ReturnValues field it returns.
	 */
	private enum EvaluationType
	{
		STRING, TEMPLATE, BOOLEAN, INT, DOUBLE, VOID, OBJECT
	}
	
	public Session(final int sessionId)
	{
		this.sessionId = sessionId;
	}

	
	// ---[ Native methods ]---

	public static native int evaluateAsStringNat(int sessionId, final String code, final String contextAsJson, final ReturnValues values);

	public static native int evaluateTemplateNat(int sessionId, final String code, final String contextAsJson, final ReturnValues values);

	public static native int evaluateAsBooleanNat(int sessionId, final String code, final String contextAsJson, final ReturnValues values);

	public static native int evaluateAsIntNat(int sessionId, final String code, final String contextAsJson, final ReturnValues values);

	public static native int evaluateAsDoubleNat(int sessionId, final String code, final String contextAsJson, final ReturnValues values);

	public static native int evaluateAsVoidNat(int sessionId, final String code, final String contextAsJson, final ReturnValues values);
	
	public static native int evaluateAsObjectNat(int sessionId, final String code, final String contextAsJson, final ReturnValues values);
	
	
	// ---[ Evaluation Methods ]---

	public String evaluateAsString(final String code, final Map<String, Object> context)
	{
		final Object result = doEvaluation(EvaluationType.STRING, code, context);
		// null here covers both a failed evaluation and a result that isn't a String.
		return result instanceof String ? (String) result : null;
	}
	
	public String evaluateTemplate(final String template, final Map<String, Object> context)
	{
		final Object result = doEvaluation(EvaluationType.TEMPLATE, template, context);
		return result instanceof String ? (String) result : null;
	}
	
	public Boolean evaluateAsBoolean(final String code, final Map<String, Object> context)
	{
		final Object result = doEvaluation(EvaluationType.BOOLEAN, code, context);
		return result instanceof Boolean ? (Boolean) result : null;
	}
	
	public Integer evaluateAsInt(final String code, final Map<String, Object> context)
	{
		final Object result = doEvaluation(EvaluationType.INT, code, context);
		return result instanceof Integer ? (Integer) result : null;
	}
	
	public Double evaluateAsDouble(final String code, final Map<String, Object> context)
	{
		final Object result = doEvaluation(EvaluationType.DOUBLE, code, context);
		return result instanceof Double ? (Double) result : null;
	}
	
	public void evaluateAsVoid(final String code, final Map<String, Object> context)
	{
		doEvaluation(EvaluationType.VOID, code, context);
	}
	
	public Object evaluateAsObject(final String code, final Map<String, Object> context)
	{
		return doEvaluation(EvaluationType.OBJECT, code, context);
	}
	
	private Object doEvaluation(final EvaluationType evalType, final String code, final Map<String, Object> context)
	{
		// Convert the Java context into a JSON string
		final String contextAsJson = GSON.toJson(context);
		
		// Besides the int result, the native call is given this holder, whose fields are read only
		// after it returns.
		final ReturnValues returnValues = new ReturnValues();
		final int error;
		switch (evalType) {
			case STRING:
				error = evaluateAsStringNat(sessionId, code, contextAsJson, returnValues);
				break;
			case TEMPLATE:
				error = evaluateTemplateNat(sessionId, code, contextAsJson, returnValues);
				break;
			case BOOLEAN:
				error = evaluateAsBooleanNat(sessionId, code, contextAsJson, returnValues);
				break;
			case INT:
				error = evaluateAsIntNat(sessionId, code, contextAsJson, returnValues);
				break;
			case DOUBLE:
				error = evaluateAsDoubleNat(sessionId, code, contextAsJson, returnValues);
				break;
			case VOID:
				error = evaluateAsVoidNat(sessionId, code, contextAsJson, returnValues);
				break;
			case OBJECT:
				error = evaluateAsObjectNat(sessionId, code, contextAsJson, returnValues);
				break;
			default:
				error = -1;
				break;
		}
		
		// Zero means success; only then is the context replaced and a value returned.
		if (error == 0) {
			Log.i("duk", "return updated json=" + returnValues.updatedContextAsJson);
			
			// The whole context comes back as JSON, so integers the script never touched are now
			// Double and are restored before the caller sees them.
			final Map<String, Object> updatedContext = GSON.fromJson(returnValues.updatedContextAsJson, MAP_TYPE);
			restoreIntegers(context, updatedContext);
			
			// The map is cleared and refilled rather than reassigned, so the caller's own map sees
			// the changes; context must therefore be non-null and mutable.
			context.clear();
			context.putAll(updatedContext);
			
			switch (evalType) {
				case STRING:
				case TEMPLATE:
					return returnValues.stringValue;
				case BOOLEAN:
					return returnValues.booleanValue;
				case INT:
					return returnValues.intValue;
				case DOUBLE:
					return returnValues.doubleValue;
				case OBJECT:
					// With no JSON value, OBJECT falls through to the VOID case and returns null.
					if (returnValues.objectAsJsonValue != null) {
						return GSON.fromJson(returnValues.objectAsJsonValue, Object.class);
					}
				case VOID:
				default:
					return null;
			}
		}
		else {
			// hasError separates a script error that carries a message from a failure with no
			// message, where only the error code is logged.
			if (returnValues.hasError) {
				Log.e("duk", "Problem while executing the script. Message: \"" + returnValues.errorMessage + "\"");
			}
			else {
				// This error is fatal
				Log.e("duk", "Other fatal problem - code=" + error);
			}
			return null;
		}
	}


	/**
	 * Gson reads every JSON number in an Object map as Double. A value is turned back into an
	 * Integer only when the original context held an Integer under that key and the Double is
	 * whole. For example, count=3 sent and 4.0 returned becomes Integer 4, while 4.5 stays Double.
	 * 3.0E9 also stays Double, because intValue saturates at Integer.MAX_VALUE and the comparison
	 * fails. Keys new to the context keep their Double.
	 */
	private static void restoreIntegers(final Map<String, Object> original, final Map<String, Object> updated)
	{
		for (final Map.Entry<String, Object> entry : updated.entrySet()) {
			final Object value = entry.getValue();
			if (original.get(entry.getKey()) instanceof Integer && value instanceof Double
					&& ((Double) value).doubleValue() == ((Double) value).intValue()) {
				entry.setValue(((Double) value).intValue());
			}
		}
	}

	public int getSessionId()
	{
		return sessionId;
	}
}
