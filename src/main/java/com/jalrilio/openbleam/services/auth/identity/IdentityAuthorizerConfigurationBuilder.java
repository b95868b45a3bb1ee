package com.jalrilio.openbleam.services.auth.identity;

/**
 * Settings of an {@link OpenBleamIdentityAuthorizer}; the tree sets none.
 */
public class IdentityAuthorizerConfigurationBuilder {
}
