/*
 * Holds the REST Requester settings: the endpoint and the optional progress text as smart texts, a
 * list of headers, the HTTP method, and the caching strategy with the uniqueId that names its
 * cache entry. Lombok generates the accessors.
 */
package com.jalrilio.openbleam.willow.tasks.RestRequester;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import java.util.List;

import lombok.Data;

/**
 * REST Requester specific part of the configuration.
 */
@Data
public class RestRequesterBindings {

    @WillowProperty(description = "Text displayed while the request is in progress", prettyName = "Progress text", optional = true, type = Type.SMART_TEXT)
    private String progressText;

    @WillowProperty(description = "URL of the request", prettyName = "Endpoint", type = Type.SMART_TEXT)
    private String endpoint;

    /**
     * Plain TEXT, not evaluated; it only matters with a caching strategy that writes a cache
     * entry.
     */
    @WillowProperty(description = "Name of the cache entry", prettyName = "Unique id", optional = true, type = Type.TEXT)
    private String uniqueId;

    /**
     * The field initialiser gives GET to any instance whose method is never set.
     */
    @WillowProperty(description = "GET by default", prettyName = "Method", optional = true, type = Type.ENUM)
    private Method method = Method.GET;

    @WillowProperty(description = "Keys and values are evaluated", prettyName = "Headers", optional = true, type = Type.LIST, listElementsClass = Header.class)
    private List<Header> headers;

    @WillowProperty(description = "NONE by default", prettyName = "Caching strategy", optional = true, type = Type.ENUM)
    private CachingStartegy cachingStartegy;
}
