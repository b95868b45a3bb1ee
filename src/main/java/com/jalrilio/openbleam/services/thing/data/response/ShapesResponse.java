/*
 * Holds one page of thing shapes; items is fixed at construction, while page stays null until
 * setPage is called.
 */
package com.jalrilio.openbleam.services.thing.data.response;

import com.jalrilio.openbleam.services.common.data.model.Shape;
import com.jalrilio.openbleam.services.common.data.response.Page;

import java.util.List;

/**
 * One page of thing shapes.
 */
public class ShapesResponse {

    private Page page;
    private final List<Shape> items;

    /**
     * The list is stored as given, not copied.
     */
    public ShapesResponse(List<Shape> items) {
        this.items = items;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public List<Shape> getItems() {
        return items;
    }
}
