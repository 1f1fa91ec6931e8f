/*
 * Static helpers for the setting screens: string preferences kept through DeviceUtils, a plain
 * alert, and checks of MAC and IPv4 text. The IPv4 checks share toInt, which turns a dotted
 * address into one 32-bit int or null, so isIpAddress and isSameSubnet accept exactly the same
 * inputs.
 */
package com.ralvivan.speedtest.utils;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.regex.Pattern;

/**
 * Preference, dialog and address helpers of the setting screens.
 */
public class CommonUtils {
    /**
     * Each separator may be ':' or '-' on its own, so "AA:bb-CC:00:11:22" matches; "aabbcc001122"
     * matches the second form.
     */
    private static final Pattern MAC_PATTERN =
            Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}$|^[0-9A-Fa-f]{12}$");

    /**
     * Reads a string from the app's preferences (the same store as DeviceUtils); "" when missing.
     */
    public static String getPreference(Context context, String key) {
        return DeviceUtils.getStringPref(context, key, "");
    }

    public static void savePreference(Context context, String key, String value) {
        DeviceUtils.putStringPref(context, key, value);
    }

    /**
     * Shows a message with a title and an OK button that only closes it; nothing is shown for a
     * missing or finishing activity.
     */
    public static void showAlertDialog(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Six hex pairs separated by ':' or '-', or twelve hex digits.
     */
    public static boolean isMacAddress(String mac) {
        return mac != null && MAC_PATTERN.matcher(mac).matches();
    }

    /**
     * A dotted IPv4 address: four decimal numbers from 0 to 255.
     */
    public static boolean isIpAddress(String ip) {
        return toInt(ip) != null;
    }

    /**
     * Whether the gateway and the IP address lie in the same subnet under the mask; false when
     * one of them is not an IPv4 address.
     */
    public static boolean isSameSubnet(String mask, String gateway, String ip) {
        Integer maskValue = toInt(mask);
        Integer gatewayValue = toInt(gateway);
        Integer ipValue = toInt(ip);
        if (maskValue == null || gatewayValue == null || ipValue == null) {
            return false;
        }
        return (gatewayValue & maskValue) == (ipValue & maskValue);
    }

    /**
     * The address as a 32-bit number, or null when it is not a dotted IPv4 address.
     */
    private static Integer toInt(String ip) {
        if (ip == null) {
            return null;
        }
        // The -1 limit keeps trailing empty parts; without it, "1.2.3.4." would drop its empty
        // last part and pass as four parts.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        int value = 0;
        for (String part : parts) {
            // At most three digits, so parseInt cannot overflow; leading zeros pass, and "010"
            // reads as 10.
            if (part.length() == 0 || part.length() > 3) {
                return null;
            }
            for (int i = 0; i < part.length(); i++) {
                // The character check refuses signs such as "+1", which parseInt alone would
                // accept.
                char c = part.charAt(i);
                if (c < '0' || c > '9') {
                    return null;
                }
            }
            int number = Integer.parseInt(part);
            if (number > 255) {
                return null;
            }
            value = (value << 8) | number;
        }
        return value;
    }
}
