/*
 * Reports whether there is an active network that is connected.
 */
package com.jalrilio.filedownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ApplicationUtil {

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Without an active network the result is null, counted as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
