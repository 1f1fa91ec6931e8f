/*
 * Asks the connectivity service for the active network and reduces it to one int: the network's
 * ConnectivityManager type when it is connected, otherwise -1.
 */
package com.ralvivan.speedtest.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network state as the connectivity service reports it.
 */
public class NetworkUtils {

    /**
     * The type of the active, connected network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE,
     * TYPE_ETHERNET, ...), or -1 when there is none.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is active but not yet connected also gives -1, so -1 covers both "no
        // network" and "not connected yet".
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
