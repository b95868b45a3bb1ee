/*
 * HTTP verbs a REST Requester task can send.
 */
package com.jalrilio.openbleam.willow.tasks.RestRequester;

public enum Method {
    GET, POST, PUT, PATCH, DELETE, HEAD
}
