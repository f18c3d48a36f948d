/*
 * Treats a missing ConnectivityManager, or no active network, as offline.
 */
package com.fenrano.fenrano.mapping;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the device has a connected active network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // isConnected does not check that any particular server can be reached.
        return info != null && info.isConnected();
    }
}
