package com.jalrilio.openbleam.services.common.utils;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;

public final class NetworkUtils {

    private static final Logger LOG = Adele.getLogger(NetworkUtils.class.getName());

    private NetworkUtils() {
    }

    /**
     * Brings the TLS security provider up to date through Google Play services. Without Play
     * services the platform provider stays in use.
     */
    public static void updateSecurityProviderIfNeeded(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            LOG.w(e);
        }
    }
}
