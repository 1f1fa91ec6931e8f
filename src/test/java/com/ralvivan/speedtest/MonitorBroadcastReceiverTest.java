/*
 * Drives the app's connectivity receiver under Robolectric. The test sets the active network on
 * the shadow ConnectivityManager, sends CONNECTIVITY_ACTION and drains the main looper so the
 * receiver runs. It then scans the log for the line the receiver should have written. Both steps
 * use the same manager, so the second step only swaps the active network for null.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The manifest's receiver logs the network state on each connectivity change. */
@RunWith(RobolectricTestRunner.class)
public class MonitorBroadcastReceiverTest {

    /**
     * Checks only the end of each message under the receiver's tag, so any text the receiver
     * writes before the arrow is ignored. For TYPE_WIFI, which is 1, a message must end with
     * "----->1".
     */
    private static boolean logged(String state) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MonitorBroadcastReceiver")) {
            if (item.msg.endsWith("----->" + state)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logsTheActiveNetworkTypeOrNone() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is only queued on the main looper; until idle drains it, the receiver has
        // not run and nothing is logged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("MonitorBroadcastReceiver").toString(), logged(String.valueOf(ConnectivityManager.TYPE_WIFI)));

        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // With no active network, the receiver's line is expected to end in -1 rather than a
        // network type.
        assertTrue(logged("-1"));
    }
}
