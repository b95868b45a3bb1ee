/*
 * Gives empty bodies to the four cover event callbacks, so a subclass overrides only the events it
 * needs.
 */
package com.jalrilio.mdk.cover;

/**
 * A default adapter class for {@link CoverEventListener}.
 * 
 */
public class CoverEventListenerAdapter implements CoverEventListener {

    @Override
    public void onInteraction(String id, String payload) { }

    @Override
    public void onCoverCreated(String id) {
    }

    @Override
    public void onCoverInitialized(String id) { }

    @Override
    public void onCoverReady(String id) { }

}
