/*
 * Why a Sniper search ended: found something, found nothing, or ran out of time.
 */
package com.jalrilio.mdk.detrack.sniper;

public enum FinishReason
{
	BLEAM_DETECTED, NOTHING_DETECTED, TIME_OUT
}
