/*
 * Receives why a Sniper search ended, with the bleams found.
 */
package com.jalrilio.mdk.detrack.sniper;

public interface FinishCallback
{
	void onFinish(FinishReason reason, SniperResults results);
}
