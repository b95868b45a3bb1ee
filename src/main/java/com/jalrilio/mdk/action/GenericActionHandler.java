package com.jalrilio.mdk.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Any other scheme than http(s) that an installed app views; web links are left to the
 * handlers after this one.
 */
public class GenericActionHandler extends ActionHandlerAbstract
{
	public GenericActionHandler(final Activity activity)
	{
		super(activity);
	}

	@Override
	protected boolean doExecute(final Uri uri)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()) || intent.resolveActivity(activity.getPackageManager()) == null) {
			return false;
		}
		activity.startActivity(intent);
		return true;
	}
}
