/*
 * Takes only tel URIs and starts ACTION_DIAL, which needs no call permission. Any other scheme
 * returns false for the next handler.
 */
package com.jalrilio.mdk.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** tel: opens the dialer with the number. */
public class TelActionHandler extends ActionHandlerAbstract
{
	public TelActionHandler(final Activity activity)
	{
		super(activity);
	}

	@Override
	protected boolean doExecute(final Uri uri)
	{
		if (!"tel".equals(uri.getScheme())) {
			return false;
		}
		activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
		return true;
	}
}
