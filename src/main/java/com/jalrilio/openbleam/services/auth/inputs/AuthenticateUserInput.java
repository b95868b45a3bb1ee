/*
 * Immutable sign-in request: Builder collects the values, and build() copies them into public
 * final fields.
 */
package com.jalrilio.openbleam.services.auth.inputs;

/**
 * Sign-in parameters: the account (tenant, also the Keycloak realm), the credentials and what me() reads
 * back. Roles are always read; additional properties on request.
 */
public class AuthenticateUserInput {

    public final String account;
    public final String email;
    public final String password;
    public final boolean rememberMe;
    public final boolean withAdditionalProperties;
    /**
     * Both role flags are initialised at declaration and never assigned in the constructor, so
     * they are true in every instance; Builder has no setter for them.
     */
    public final boolean withOrganizationRoles = true;
    public final boolean withWorkspaceRoles = true;

    /**
     * Copies the builder without checks: an unset account, email or password stays null, and unset
     * flags stay false.
     */
    private AuthenticateUserInput(Builder builder) {
        account = builder.account;
        email = builder.email;
        password = builder.password;
        rememberMe = builder.rememberMe;
        withAdditionalProperties = builder.withAdditionalProperties;
    }

    public static final class Builder {

        private String account;
        private String email;
        private String password;
        private boolean rememberMe;
        private boolean withAdditionalProperties;

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder rememberMe(boolean rememberMe) {
            this.rememberMe = rememberMe;
            return this;
        }

        public Builder withAdditionalProperties(boolean withAdditionalProperties) {
            this.withAdditionalProperties = withAdditionalProperties;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so the builder can be reused,
         * and later setter calls leave inputs already built unchanged.
         */
        public AuthenticateUserInput build() {
            return new AuthenticateUserInput(this);
        }
    }
}
