package com.jalrilio.mdk.action;

import android.app.Activity;
import android.net.Uri;

/**
 * A handler bound to the activity that starts what it opens.
 */
public abstract class ActionHandlerAbstract implements ActionHandler
{
	protected final Activity activity;

	protected ActionHandlerAbstract(final Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean execute(final Uri uri)
	{
		return uri != null && doExecute(uri);
	}

	protected abstract boolean doExecute(Uri uri);
}
