package com.jalrilio.mdk.state;

import com.jalrilio.mdk.JalrilioScannerView;
import com.jalrilio.mdk.cover.CoverView;

/**
 * @param <T> The enumeration holding the state machine states.
 */
public interface StateMachine<T>
{
	void init(JalrilioScannerView jalrilioScannerView, CoverView coverView);

	void reset();

	void destroy();
}
