package com.jalrilio.mdk.utils;

import android.content.Context;
import android.os.Vibrator;

public final class SystemServiceUtils
{
	private SystemServiceUtils() { }

	/** A short vibration, as when a bleam is found. */
	public static void vibrate(final Context context)
	{
		final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(100);
		}
	}
}
