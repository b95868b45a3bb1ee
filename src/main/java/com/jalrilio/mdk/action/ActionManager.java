package com.jalrilio.mdk.action;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hands an action to its handlers in order; the first one that takes it ends the search.
 */
public class ActionManager
{
	private final List<ActionHandler> handlers = new ArrayList<>();

	public ActionManager(final Activity activity)
	{
	}

	public ActionManager withHandlers(final ActionHandler... actionHandlers)
	{
		handlers.addAll(Arrays.asList(actionHandlers));
		return this;
	}

	public boolean execute(final Uri uri)
	{
		for (final ActionHandler handler : handlers) {
			if (handler.execute(uri)) {
				return true;
			}
		}
		return false;
	}
}
