package com.jalrilio.openbleam.services.common.auth;

import android.content.Context;

import com.jalrilio.openbleam.services.common.BuildConfig;
import com.jalrilio.openbleam.services.common.OpenBleamServices;

/**
 * Where and as whom the app talks to Keycloak: the endpoint of the server environment (as
 * {@link OpenBleamServices#fetchServerEndpoint} picks it), the client id and the realm (the tenant).
 */
public final class OpenBleamKeycloak {

    /** Keycloak's default access-token lifespan, in seconds: the refresh answer carries none. */
    public static final long ACCESS_TOKEN_LIFESPAN = 300;

    private OpenBleamKeycloak() {
    }

    public static String getKeycloakBaseUrl() {
        String environment = OpenBleamServices.getServerEnvironmentMetadata(OpenBleamServices.sAppContext);
        if ("VAL".equals(environment)) {
            return BuildConfig.KEYCLOAK_ENDPOINT_VAL;
        } else if ("PROD".equals(environment)) {
            return BuildConfig.KEYCLOAK_ENDPOINT_PROD;
        }
        return BuildConfig.KEYCLOAK_ENDPOINT_INT;
    }

    public static String clientId(Context context) {
        return context.getPackageName();
    }

    public static String realm() {
        return OpenBleamServices.getTenant();
    }
}
