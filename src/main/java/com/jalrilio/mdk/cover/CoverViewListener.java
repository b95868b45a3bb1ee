/*
 * Told once the cover view is ready; JalrilioView resets its state machine then.
 */
package com.jalrilio.mdk.cover;

public interface CoverViewListener
{
	void onCoverViewReady();
}
