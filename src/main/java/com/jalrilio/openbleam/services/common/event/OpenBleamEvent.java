package com.jalrilio.openbleam.services.common.event;

/**
 * Base of the events published on the ServiceRxBus.
 */
public class OpenBleamEvent {
}
