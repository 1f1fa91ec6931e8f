/*
 * Command handler that adds a wireless network. buildCommand validates the fields of a WlanInfo
 * bean and emits a prolinecmd wlanadd line with SSID and password shell-quoted and the enum fields
 * written as their value codes. parseResponse leaves the reply to ResponseParser. register adds
 * the handler under EG_WLAN_INFO_ADD.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.text.ParseException;
import java.util.Locale;

public final class WlanAddCommand implements CommandHandler {

    @Override
    public String buildCommand(Object... args) {
        // All fields are read before any checks, so a null WlanInfo fails with
        // NullPointerException instead of IllegalArgumentException.
        final WlanInfo wlanInfo = (WlanInfo) TextHelper.checkArgs(1, args)[0];
        final String ssid = wlanInfo.ssid;
        final WlanInfo.WirelessMode wirelessMode = wlanInfo.wirelessMode;
        final WlanInfo.AuthMode authMode = wlanInfo.authMode;
        final String password = wlanInfo.password;
        final WlanInfo.EncrypType encrypType = wlanInfo.encrypType;
        final int channel = wlanInfo.channel;
        final boolean enableSSID = wlanInfo.enableSSID;
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("ssid is null");
        }
        if (wirelessMode == null) {
            throw new IllegalArgumentException("wirelessMode is null");
        }
        if (authMode == null) {
            throw new IllegalArgumentException("authMode is null");
        }
        // Only non-OPEN modes need a password, and it must have at least 8 characters: a
        // 7-character password is rejected and an 8-character one is accepted.
        if (authMode != WlanInfo.AuthMode.OPEN) {
            if (TextUtils.isEmpty(password)) {
                throw new IllegalArgumentException("AuthMode is " + authMode.name() + ", password can't be null!");
            }
            if (password.length() < 8) {
                throw new IllegalArgumentException("AuthMode is " + authMode.name() + ", password's length must greater than 8!");
            }
        }
        if (encrypType == null) {
            throw new IllegalArgumentException("encrypType is null");
        }
        // Accepts channels 0 through 13 inclusive.
        if (channel < 0 || channel > 13) {
            throw new IllegalArgumentException("channel is out of range!");
        }
        // A fixed locale keeps the formatted line independent of the device locale, and enableSSID
        // is written as "1" or "0".
        return String.format(Locale.ENGLISH, "prolinecmd wlanadd  SSID %s WirelessMode %s AuthMode %s WPAPSK %s EncrypType %s Channel %s EnableSSID %s", SetLoidCommand.shellQuote(ssid), wirelessMode.value, authMode.value, SetLoidCommand.shellQuote(password), encrypType.value, channel, enableSSID ? "1" : "0");
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        return ResponseParser.parse(response);
    }

    @Override
    public void register(CommandExecutor commandExecutor) {
        // A null executor is ignored silently and nothing is registered.
        if (commandExecutor != null) {
            final OnuCommand onuCommand = new OnuCommand();
            onuCommand.id = CommandId.EG_WLAN_INFO_ADD.ordinal();
            onuCommand.name = CommandId.EG_WLAN_INFO_ADD.toString();
            onuCommand.flags = 196608;
            onuCommand.timeout = 17000;
            onuCommand.handler = this;
            commandExecutor.addCommand(onuCommand);
        }
    }
}
