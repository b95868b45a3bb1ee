/*
 * check asks Play asynchronously for update info on the given activity's app. Only the success
 * listener can start an update, and any failure of the lookup is just logged as a warning.
 */
package com.jalrilio.openbleam.services.application.ui;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;

/**
 * Asks Google Play whether a newer version of the app is out and, if so, runs Play's immediate
 * update screen. Without Play the check fails quietly.
 */
public final class InAppUpdatesHandler {

    private static final Logger LOG = Adele.getLogger(InAppUpdatesHandler.class.getName());

    private InAppUpdatesHandler() {
    }

    public static void check(Activity activity) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    // Both tests must pass: an available update that Play allows only as a
                    // flexible update starts nothing.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        // The activity passed to check hosts Play's update screen, and the
                        // listener keeps a reference to it until the lookup completes.
                        appUpdateManager.startUpdateFlow(appUpdateInfo, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
                    }
                })
                .addOnFailureListener(LOG::w);
    }
}
