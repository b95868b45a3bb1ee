package com.jalrilio.mdk.action;

import android.net.Uri;

public interface ActionHandler
{
	/** @return true when this handler took the action */
	boolean execute(Uri uri);
}
