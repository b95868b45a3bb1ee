/*
 * Told of each state transition, with the old and new state.
 */
package com.jalrilio.mdk.state;

public interface StateListener<T>
{
	void onStateChanged(T oldState, T newState);
}
