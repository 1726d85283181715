/*
 * Tracks whether Wi-Fi and mobile data are connected, as a bitmask kept on one lazily created
 * shared instance. onReceive asks ConnectivityManager for both networks and rebuilds the mask. It
 * always writes to GetInstance() rather than to the receiver object the system delivers to.
 * UpdateStatus runs that query on demand, while GetNetworkStatus only returns the last stored
 * mask.
 */
package com.calvotor.monkeyball;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus extends BroadcastReceiver {

    public static NetworkStatus instance = null;
    /**
     * Bit flags combined in m_iNetworkStatus: Wi-Fi alone gives 1, mobile alone gives 2, and both
     * give 3.
     */
    public static int NET_WIFI = 1 << 0;
    public static int NET_MOBILE = 1 << 1;
    public int m_iNetworkStatus = 0;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The mask is cleared before the flags are ORed in, so a dropped connection loses its bit
        // instead of keeping a stale value.
        GetInstance().m_iNetworkStatus = 0;
        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            GetInstance().m_iNetworkStatus |= NET_WIFI;
        }
        if (mobNetInfo != null && mobNetInfo.isConnected()) {
            GetInstance().m_iNetworkStatus |= NET_MOBILE;
        }
    }

    public static NetworkStatus GetInstance() {
        if (instance == null)
        {
            instance = new NetworkStatus();
        }
        return instance;
    }

    public int UpdateStatus(Context context) {
        // Passing a null intent works because onReceive never reads the intent.
        GetInstance().onReceive(context, null);
        return GetNetworkStatus();


    }

    public int GetNetworkStatus() {
        return GetInstance().m_iNetworkStatus;
    }

}
