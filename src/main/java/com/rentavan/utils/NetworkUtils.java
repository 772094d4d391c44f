/*
 * Reports whether the device has an active network, using the capabilities API from Android 6.0 on
 * and NetworkInfo below it.
 */
package com.rentavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils
{
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        // A null context yields false without any lookup.
        if (null != context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // From API 23 on, only Wi-Fi, cellular or Ethernet transports count; an active network
            // on any other transport, such as Bluetooth, returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            isConnected = true;
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            isConnected = true;
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            isConnected = true;
                        }
                    }
                }
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Below API 23 any available active network counts, whatever its type;
                    // isAvailable does not check that it is connected.
                    isConnected = networkInfo.isAvailable();
                }
            }
        }
        return isConnected;
    }
}
