package com.jalrilio.mdk.detrack.sniper;

import android.content.Context;
import android.net.Uri;

/**
 * Searches a picture for bleams on a thread of its own.
 */
public final class Sniper
{
	private Sniper() { }

	public static void process(final Context context, final String key, final Uri imageUri, final int maxPixels, final long timeoutMillis,
			final FinishCallback finishCallback, final ErrorCallback errorCallback, final ProgressCallback progressCallback)
	{
		new DetectTask(context, key, imageUri, maxPixels, timeoutMillis, finishCallback, errorCallback, progressCallback).start();
	}
}
