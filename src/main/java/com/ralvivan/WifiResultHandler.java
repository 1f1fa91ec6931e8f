/*
 * Turns a scanned WiFi code into a one-button result. It shows the network name with its
 * encryption and, when the single action is chosen, hands the parsed network to WifiConfigManager
 * to join it. The result from the base class is cast to WifiParsedResult throughout, so it must
 * hold that type.
 */
package com.ralvivan;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.ralvivan.cherry.R;
import com.ralvivan.speedtest.newonu.setting.zxing.CaptureActivity;

/**
 * Handles WiFi network codes.
 */
public final class WifiResultHandler extends SpeedTestAction {

    private static final String TAG = "bt";
    private final CaptureActivity activity;

    public WifiResultHandler(CaptureActivity activity, ParsedResult result) {
        super(activity, result);
        this.activity = activity;
    }

    @Override
    public void onAction(int action) {
        // Only action 0 does anything, matching the single action reported by getActionCount.
        if (action == 0) {
            WifiParsedResult wiFiResult = (WifiParsedResult) getResult();
            // Takes the system service from the application context, not from the activity itself.
            Context applicationContext = getActivity().getApplication().getApplicationContext();
            WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Log.w(TAG, "No WifiManager available from device");
                return;
            }
            // The toast is posted to the UI thread so it shows no matter which thread calls
            // onAction.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.wifi_changing_network, Toast.LENGTH_SHORT).show();
                }
            });
            // Configuration runs on the shared thread pool executor, so it does not block the
            // caller, and the preview restarts at once without waiting for it to finish.
            new WifiConfigManager(wifiManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wiFiResult);
            activity.restartPreviewAfterDelay(0L);
        }
    }

    @Override
    public CharSequence getDisplayText() {
        WifiParsedResult wifiResult = (WifiParsedResult) getResult();
        // For example, SSID "HomeNet" with encryption "WPA" gives "HomeNet (WPA)".
        return wifiResult.getSsid() + " (" + wifiResult.getNetworkEncryption() + ')';
    }

    @Override
    public int getButtonLabel(int index) {
        return R.string.button_wifi;
    }

    @Override
    public int getActionCount() {
        return 1;
    }

    @Override
    public int getTitleResId() {
        return R.string.result_wifi;
    }

}
