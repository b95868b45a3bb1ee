/*
 * Holds one page of things; page and things both start null and are filled only through their
 * setters.
 */
package com.jalrilio.openbleam.services.thing.data.response;

import com.jalrilio.openbleam.services.common.data.model.Thing;
import com.jalrilio.openbleam.services.common.data.response.Page;

import java.util.List;

/**
 * One page of things.
 */
public class ThingsResponse {

    private Page page;
    private List<Thing> things;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Returns the stored list itself, or null if setThings was never called.
     */
    public List<Thing> getThings() {
        return things;
    }

    public void setThings(List<Thing> things) {
        this.things = things;
    }
}
