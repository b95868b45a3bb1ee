/*
 * Sync conflict error that carries the URI of the offending event when built from it; the message
 * constructor leaves that URI null.
 */
package com.jalrilio.openbleam.services.common.exception;

import java.net.URI;

public class SyncConflictException extends OpenBleamServicesException {

    private URI guiltyEventId;
    /**
     * Neither constructor sets this; it stays null until setRelationId is called.
     */
    private URI relationId;

    public SyncConflictException(URI guiltyEventId) {
        super();
        this.guiltyEventId = guiltyEventId;
    }

    public SyncConflictException(String message) {
        super(message);
    }

    public URI getGuiltyEventId() {
        return guiltyEventId;
    }

    public void setRelationId(URI relationId) {
        this.relationId = relationId;
    }

    public URI getRelationId() {
        return relationId;
    }
}
