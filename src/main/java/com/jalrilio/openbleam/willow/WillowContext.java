package com.jalrilio.openbleam.willow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.ConcurrentHashMap;

public class WillowContext extends ConcurrentHashMap<String, Object> {

    private final static Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The JSON round trip makes a deep copy. Nested values come back as Gson's defaults: numbers
     * as Double, objects as maps, arrays as lists.
     */
    public WillowContext deepCopy() {
        String json = GSON.toJson(this);
        return GSON.fromJson(json, WillowContext.class);
    }
}
