/*
 * Describes one page's place in a result list and is built only through Builder, since the
 * constructor is private. Each build copies the builder's current values, so one builder can be
 * changed and reused to make further pages.
 */
package com.jalrilio.openbleam.services.common.data.response;

/**
 * Where a page of results stands in the whole list.
 */
public class Page {

    private final int start;
    /**
     * Not final, unlike the rest: the total can be corrected after build through setTotal, while
     * start, totalPages and hasNext stay fixed.
     */
    private long total;
    private final int totalPages;
    private final boolean hasNext;

    private Page(Builder builder) {
        this.start = builder.start;
        this.total = builder.total;
        this.totalPages = builder.totalPages;
        this.hasNext = builder.hasNext;
    }

    public int getStart() {
        return start;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Returned as the builder set it; nothing here derives it from start, total or totalPages.
     */
    public boolean getHasNext() {
        return hasNext;
    }

    /**
     * Values not set stay 0 or false.
     */
    public static final class Builder {
        private int start;
        private long total;
        private int totalPages;
        private boolean hasNext;

        public Builder start(int start) {
            this.start = start;
            return this;
        }

        public Builder total(long total) {
            this.total = total;
            return this;
        }

        public Builder totalPages(int totalPages) {
            this.totalPages = totalPages;
            return this;
        }

        public Builder hasNext(boolean hasNext) {
            this.hasNext = hasNext;
            return this;
        }

        public Page build() {
            return new Page(this);
        }
    }
}
