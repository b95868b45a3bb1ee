package com.jalrilio.mdk.detrack.sniper;

public interface ProgressCallback
{
	/** Both are percentages: of the regions searched and of the time allowed. */
	void onProgress(int progress, int timeout);
}
