/*
 * Carries paging parameters built through a fluent Builder: each setter returns the builder so
 * calls chain, and build() copies both values into a new Pagination. Values never set stay 0.
 */
package com.jalrilio.openbleam.services.common.data.request;

public class Pagination {

    /**
     * Public and mutable, so they can still change after build().
     */
    public int pageStart;
    public int numberItems;

    private Pagination(Builder builder) {
        this.pageStart = builder.pageStart;
        this.numberItems = builder.numberItems;
    }

    public static final class Builder {

        private int pageStart;
        private int numberItems;

        public Builder pageStart(int pageStart) {
            this.pageStart = pageStart;
            return this;
        }

        public Builder numberItems(int numberItems) {
            this.numberItems = numberItems;
            return this;
        }

        public Pagination build() {
            return new Pagination(this);
        }
    }
}
