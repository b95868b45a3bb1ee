/*
 * An OpenBleamEvent wrapping a single Throwable, which getException() hands back unchanged; null
 * is accepted.
 */
package com.jalrilio.openbleam.services.common.event;

public class OnServerErrorEvent extends OpenBleamEvent {

    private Throwable mException;

    public OnServerErrorEvent(Throwable exception) {
        mException = exception;
    }

    public Throwable getException() {
        return mException;
    }
}
