package com.jalrilio.mdk.license;

public interface LicenseProvider
{
	/** @return the licence key, or null when there is none */
	String provide();

	/** @return true when {@link #provide()} would give another key than before */
	boolean hasChanged();
}
