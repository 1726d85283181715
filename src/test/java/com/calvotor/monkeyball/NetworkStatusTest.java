/*
 * Checks that connectivity broadcasts update the NetworkStatus singleton's bit mask, and that
 * Android_Utils.getInternetState reads the current links on demand. links sets the Wi-Fi and
 * mobile NetworkInfo on the shadow connectivity manager; each case then sends CONNECTIVITY_ACTION
 * and idles the main looper so the manifest receiver has run before the mask is read.
 */
package com.calvotor.monkeyball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calvotor.f2fextension.Android_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest
{
    private static void links(ShadowConnectivityManager cm, boolean wifi, boolean mobile)
    {
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo info(int type, boolean up)
    {
        // Detailed and coarse states agree: CONNECTED when up, DISCONNECTED otherwise, with
        // subtype 0 and always available.
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The manifest receiver sets and clears the bits on each change; UpdateStatus answers now. */
    @Test
    public void connectivityChangesSetAndClearBits()
    {
        SharkWrapper activity = Robolectric.buildActivity(SharkWrapper.class).setup().get();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Cleared so GetInstance builds a fresh instance instead of keeping bits set by another
        // test.
        NetworkStatus.instance = null;
        // Each row is Wi-Fi up, mobile up, expected mask; the last row drops both links, so
        // clearing is checked as well as setting.
        int[][] cases = { {1, 0, NetworkStatus.NET_WIFI}, {1, 1, NetworkStatus.NET_WIFI | NetworkStatus.NET_MOBILE},
                {0, 1, NetworkStatus.NET_MOBILE}, {0, 0, 0} };
        for (int[] c : cases) {
            links(cm, c[0] == 1, c[1] == 1);
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], NetworkStatus.GetInstance().GetNetworkStatus());
        }
        // No broadcast follows this change, so the stored status turning into NET_WIFI shows that
        // getInternetState also updates it.
        links(cm, true, false);
        assertEquals(NetworkStatus.NET_WIFI, Android_Utils.getInternetState());
        assertEquals(NetworkStatus.NET_WIFI, NetworkStatus.GetInstance().GetNetworkStatus());
    }
}
