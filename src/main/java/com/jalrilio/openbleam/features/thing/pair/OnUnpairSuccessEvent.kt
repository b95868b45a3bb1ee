/*
 * Event carrying a ubcode that is published on the service bus after a successful unpair;
 * equality, hash and string form depend only on that ubcode.
 */
package com.jalrilio.openbleam.features.thing.pair

import com.jalrilio.openbleam.services.common.event.OpenBleamEvent

class OnUnpairSuccessEvent(private val ubcode: String) : OpenBleamEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnUnpairSuccessEvent) return false
        if (ubcode != other.ubcode) return false
        return true
    }

    override fun hashCode(): Int {
        return ubcode.hashCode()
    }

    override fun toString(): String {
        return "OnUnpairSuccessEvent(ubcode=$ubcode)"
    }
}
