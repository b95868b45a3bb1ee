/*
 * Wraps the fused location provider as a process-wide singleton that remembers the most recent fix
 * and subscribes a list of callbacks to location updates. The constructor builds one
 * LocationRequest from integer resources and registers an internal callback that stores each
 * result's last location. startLocationUpdates checks permissions, asks the settings client to
 * check location settings, then subscribes every listed callback; stopLocationUpdates unsubscribes
 * them all. The setters mutate the same request object that startLocationUpdates passes to the
 * client.
 */
package com.jalrilio.openbleam.services.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;

import java.util.ArrayList;
import java.util.List;

@Keep
public class OpenBleamLocation {
    private static final Logger LOG = Adele.getLogger(OpenBleamLocation.class.getName());

    private static final int LOCATION_REQUEST_PRIORITY =
            LocationRequest.PRIORITY_HIGH_ACCURACY;

    /**
     * Holds whatever context the first getInstance call supplied, for the life of the process.
     */
    @SuppressLint("StaticFieldLeak") private static OpenBleamLocation INSTANCE = null;

    private Context mAppContext;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Order of registration is the order of subscription; the internal callback added by the
     * constructor is always first.
     */
    private List<LocationCallback> mLocationCallbacks = new ArrayList<>();

    /**
     * Creates the instance lazily under the class lock; the context from later calls is ignored
     * once the instance exists.
     */
    public static synchronized OpenBleamLocation getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new OpenBleamLocation(context);
        }
        return INSTANCE;
    }

    OpenBleamLocation(Context context) {
        mAppContext = context;
        mLocationRequest = new LocationRequest();
        // High accuracy priority, with the normal and fastest intervals read from integer
        // resources, which the request interprets as milliseconds.
        mLocationRequest.setPriority(LOCATION_REQUEST_PRIORITY)
                .setInterval(mAppContext.getResources().getInteger(R.integer.location_interval))
                .setFastestInterval(mAppContext.getResources().getInteger(R.integer.location_fastest_interval));
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mAppContext);

        // Keeps mLastLocation up to date with each location result
        addLocationCallback(new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        });
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        LOG.d();
        // Either fine or coarse permission is enough; with neither, the method returns silently
        // and nothing is subscribed.
        if (ActivityCompat.checkSelfPermission(mAppContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mAppContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        // The settings check result is only logged on failure, so updates are still requested even
        // if device settings do not satisfy the request.
        settingsBuilder.setAlwaysShow(true);
        settingsBuilder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = settingsBuilder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(mAppContext);
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnFailureListener(LOG::e);

        // Each callback is delivered on the looper of the thread that calls this method.
        for (LocationCallback locationCallback : mLocationCallbacks) {
            mFusedLocationClient.requestLocationUpdates(
                    mLocationRequest,
                    locationCallback,
                    Looper.myLooper()
            );
        }
    }

    public void stopLocationUpdates() {
        LOG.d();
        // Unsubscribes every listed callback but keeps them in the list, so a later
        // startLocationUpdates subscribes them again.
        if (mFusedLocationClient != null) {
            for (LocationCallback locationCallback : mLocationCallbacks) {
                mFusedLocationClient.removeLocationUpdates(locationCallback);
            }
        }
    }

    /**
     * A null location is logged and leaves the previously stored location in place.
     */
    private void onLocationChanged(Location location) {
        LOG.d();
        if (location != null) {
            String positionMessage = String.format("Updated Location: latitude %s ; longitude %s ; altitude %s",
                    Double.toString(location.getLatitude()), Double.toString(location.getLongitude()), Double.toString(location.getAltitude()));
            LOG.d(positionMessage);

            mLastLocation = location;
        } else {
            LOG.d("location is null");
        }
    }

    /**
     * Returns null until the first non-null result arrives.
     */
    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
     * A callback added after startLocationUpdates receives nothing until startLocationUpdates is
     * called again.
     */
    public void addLocationCallback(LocationCallback locationCallback) {
        mLocationCallbacks.add(locationCallback);
    }

    /**
     * Drops the callback from the list and unsubscribes it immediately, so it stops receiving
     * updates at once.
     */
    public void removeLocationCallback(LocationCallback locationCallback) {
        mLocationCallbacks.remove(locationCallback);
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    public void setPriority(int priority) {
        mLocationRequest.setPriority(priority);
    }

    public void setInterval(int interval) {
        mLocationRequest.setInterval(interval);
    }

    public void setFastestInterval(int interval) {
        mLocationRequest.setFastestInterval(interval);
    }

    /**
     * Reads the system location mode and opens the location source settings screen only when
     * location is switched off; any other mode does nothing.
     */
    private void showSettingsToConfigureLocation() {
        LOG.d();
        try {
            int systemState = Settings.Secure.getInt(mAppContext.getContentResolver(), Settings.Secure.LOCATION_MODE);

            if (systemState == Settings.Secure.LOCATION_MODE_OFF) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mAppContext.startActivity(myIntent);
            }
        } catch (Settings.SettingNotFoundException e) {
            // A missing location mode setting is logged rather than rethrown, and no settings
            // screen is opened.
            LOG.e(e);
        }
    }

}
