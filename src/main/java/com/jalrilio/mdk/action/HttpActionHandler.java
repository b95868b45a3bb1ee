/*
 * Takes only http and https URIs and starts a view intent in the browsable category. Any other
 * scheme returns false, leaving it to the next handler.
 */
package com.jalrilio.mdk.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** http: and https: open in the browser. */
public class HttpActionHandler extends ActionHandlerAbstract
{
	public HttpActionHandler(final Activity activity)
	{
		super(activity);
	}

	@Override
	protected boolean doExecute(final Uri uri)
	{
		if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
			return false;
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
		return true;
	}
}
