package com.jalrilio.openbleam.services.auth.identity;

import android.content.Context;

import com.jalrilio.openbleam.services.auth.OpenBleamAuth;

/**
 * Identity authorizer kept by {@link OpenBleamAuth#getIdentityAuthorizer}. Sign-in goes through the
 * Keycloak password grant, so no browser session is held here.
 */
public class OpenBleamIdentityAuthorizer {

    private final Context mContext;
    private final OpenBleamAuth mOpenBleamAuth;
    private final IdentityAuthorizerConfigurationBuilder mConfiguration;

    public OpenBleamIdentityAuthorizer(Context context, OpenBleamAuth openBleamAuth, IdentityAuthorizerConfigurationBuilder configuration) {
        mContext = context;
        mOpenBleamAuth = openBleamAuth;
        mConfiguration = configuration;
    }

    /**
     * Called by {@link OpenBleamAuth#signOut}, which clears the tokens itself: no other session to end.
     */
    public void signOut() {
    }
}
