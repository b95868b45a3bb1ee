/*
 * Unpairing error that carries the workspace URI when built from it; the message constructor
 * leaves getWorkspaceId() returning null.
 */
package com.jalrilio.openbleam.services.common.exception;

import java.net.URI;

public class BleamUnpairedException extends OpenBleamServicesException {

    private URI workspaceId;

    public BleamUnpairedException(URI workspaceId) {
        super();
        this.workspaceId = workspaceId;
    }

    BleamUnpairedException(String message) {
        super(message);
    }

    public URI getWorkspaceId() {
        return workspaceId;
    }
}
