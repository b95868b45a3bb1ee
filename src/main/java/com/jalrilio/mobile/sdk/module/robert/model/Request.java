package com.jalrilio.mobile.sdk.module.robert.model;

/**
 * A request Robert keeps until it can be sent.
 */
public class Request {
}
