package com.jalrilio.openbleam.services.application;

import com.jalrilio.mdk.license.LicenseProvider;
import com.jalrilio.openbleam.services.common.OpenBleamServices;

/**
 * Hands the MDK the licence key the app was built with, as given. The key is also kept in the
 * "license" preference, where the photo detection (Sniper) reads it.
 */
public final class OpenBleamLicenseProvider implements LicenseProvider {

    private final String mLicenseKey;

    private OpenBleamLicenseProvider(String licenseKey) {
        mLicenseKey = licenseKey;
    }

    /**
     * Needs OpenBleamServices.initialize(...) first.
     */
    public static LicenseProvider getDefault(String licenseKey) {
        OpenBleamServices.savePreference("license", licenseKey);
        return new OpenBleamLicenseProvider(licenseKey);
    }

    @Override
    public String provide() {
        return mLicenseKey;
    }

    /**
     * The key is fixed, so it never changes.
     */
    @Override
    public boolean hasChanged() {
        return false;
    }
}
