/*
 * Carries three flags saying which extra parts me() loads along with the user; flags left unset on
 * the Builder stay false, and withAllTrue turns all three on.
 */
package com.jalrilio.openbleam.services.auth.inputs;

/**
 * What me() reads besides the user's own fields.
 */
public class MeInput {

    public final boolean withAdditionalProperties;
    public final boolean withWorkspaces;
    public final boolean withRoles;

    /**
     * Copies the builder's flags, so changing the builder afterwards does not alter a MeInput
     * already built.
     */
    private MeInput(Builder builder) {
        withAdditionalProperties = builder.withAdditionalProperties;
        withWorkspaces = builder.withWorkspaces;
        withRoles = builder.withRoles;
    }

    public static MeInput withAllTrue() {
        return new Builder().withAdditionalProperties(true).withRoles(true).withWorkspaces(true).build();
    }

    public static final class Builder {

        private boolean withAdditionalProperties;
        private boolean withWorkspaces;
        private boolean withRoles;

        public Builder withAdditionalProperties(boolean withAdditionalProperties) {
            this.withAdditionalProperties = withAdditionalProperties;
            return this;
        }

        public Builder withWorkspaces(boolean withWorkspaces) {
            this.withWorkspaces = withWorkspaces;
            return this;
        }

        public Builder withRoles(boolean withRoles) {
            this.withRoles = withRoles;
            return this;
        }

        /**
         * Each call makes a new MeInput from the flags set so far, so one builder can produce
         * several inputs.
         */
        public MeInput build() {
            return new MeInput(this);
        }
    }
}
