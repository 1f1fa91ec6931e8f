/*
 * Keeps the chosen test server in serverIp and in preferences, and shows the dialog that changes
 * both; callers read serverIp after the dialog closes.
 */
package com.ralvivan;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.DeviceUtils;

/**
 * The test server of the Sichuan speed test (region 510000), sent to the module as "serverip".
 * "KEY_Radio" 0 means the default server, any other value the server stored as "serverip".
 */
public class ServerConfig {
    /**
     * The default server: empty, so the module tests against the server it is configured with.
     */
    public static String defaultServerIp = "";
    /**
     * Only the dialog's buttons change this; nothing in this class loads the stored address back
     * into it.
     */
    public static String serverIp = defaultServerIp;

    /**
     * Asks for the test server: an address chooses it, the default button goes back to the
     * module's own server.
     */
    public static void showServerSettings(final Context context) {
        final EditText serverInput = new EditText(context);
        // Prefilled with the last stored address, or defaultServerIp when none is stored.
        serverInput.setText(DeviceUtils.getStringPref(context, "serverip", defaultServerIp));
        new AlertDialog.Builder(context).setTitle(R.string.key_server_set).setView(serverInput)
                .setNegativeButton(R.string.key_default_server, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the flag and serverIp are reset; the stored address stays, so the
                        // next dialog still shows it.
                        DeviceUtils.putIntPref(context, "KEY_Radio", 0);
                        serverIp = defaultServerIp;
                    }
                })
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is taken as typed apart from trimming, then stored together
                        // with flag 1.
                        serverIp = serverInput.getText().toString().trim();
                        DeviceUtils.putIntPref(context, "KEY_Radio", 1);
                        DeviceUtils.putStringPref(context, "serverip", serverIp);
                    }
                }).show();
    }
}
