package com.jalrilio.openbleam.willow.tasks.RestRequester;

/**
 * SIMPLE keeps the last response body in files/rest-requester/<uniqueId>.
 */
public enum CachingStartegy {
    NONE, SIMPLE
}
