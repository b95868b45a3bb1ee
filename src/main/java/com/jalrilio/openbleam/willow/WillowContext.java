package com.jalrilio.openbleam.willow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;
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

    /**
     * The map takes no null: a null value removes the key (a missing token, a null message, a
     * JSON null from a script) and a null key is ignored.
     */
    @Override
    public Object put(String key, Object value) {
        if (key == null) return null;
        return value == null ? remove(key) : super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ?> map) {
        for (Map.Entry<? extends String, ?> entry : map.entrySet()) put(entry.getKey(), entry.getValue());
    }
}
