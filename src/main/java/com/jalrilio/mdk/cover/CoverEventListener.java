/*
 * Callbacks from a cover view, each naming its cover by id.
 */
package com.jalrilio.mdk.cover;

public interface CoverEventListener
{
	void onInteraction(String id, String payload);

	void onCoverCreated(String id);

	void onCoverInitialized(String id);

	void onCoverReady(String id);
}
