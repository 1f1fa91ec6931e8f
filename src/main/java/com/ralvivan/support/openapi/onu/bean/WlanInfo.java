package com.ralvivan.support.openapi.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings for one wireless network: SSID, a replacement SSID, radio mode, authentication, key,
 * cipher, channel and an enabled flag, passed between components as a Parcelable. Enums cross the
 * parcel by ordinal, with -1 for null, not through their value fields. The nested enums turn
 * values received from elsewhere back into constants, falling back to a fixed constant when
 * nothing matches.
 */
public final class WlanInfo implements Parcelable {
    public String ssid;
    public String newSsid;
    public WirelessMode wirelessMode;
    public AuthMode authMode;
    public String password;
    public EncrypType encrypType;
    public int channel;
    public boolean enableSSID;

    /**
     * A new object holds placeholder values ("unknown" SSID and key, channel 0) and newSsid is
     * null.
     */
    public WlanInfo() {
        this.ssid = "unknown";
        this.newSsid = null;
        this.wirelessMode = WirelessMode.M80211b;
        this.authMode = AuthMode.WPA2PSK;
        this.password = "unknown";
        this.encrypType = EncrypType.TKIPAES;
        this.channel = 0;
        this.enableSSID = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ssid);
        dest.writeString(this.newSsid);
        dest.writeInt(this.wirelessMode == null ? -1 : this.wirelessMode.ordinal());
        dest.writeInt(this.authMode == null ? -1 : this.authMode.ordinal());
        dest.writeString(this.password);
        dest.writeInt(this.encrypType == null ? -1 : this.encrypType.ordinal());
        dest.writeInt(this.channel);
        dest.writeByte(this.enableSSID ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; every field ends up taken from the
     * parcel.
     */
    protected WlanInfo(Parcel in) {
        this.newSsid = null;
        this.wirelessMode = WirelessMode.M80211b;
        this.authMode = AuthMode.WPA2PSK;
        this.password = "unknown";
        this.encrypType = EncrypType.TKIPAES;
        this.channel = 0;
        this.enableSSID = true;
        this.ssid = in.readString();
        this.newSsid = in.readString();
        int wirelessModeTmp = in.readInt();
        // This index is the ordinal, not the enum's value: M80211gn arrives as 4 even though its
        // value is 7.
        this.wirelessMode = wirelessModeTmp == -1 ? null : WirelessMode.values()[wirelessModeTmp];
        int authModeTmp = in.readInt();
        this.authMode = authModeTmp == -1 ? null : AuthMode.values()[authModeTmp];
        this.password = in.readString();
        int encrypTypeTmp = in.readInt();
        this.encrypType = encrypTypeTmp == -1 ? null : EncrypType.values()[encrypTypeTmp];
        this.channel = in.readInt();
        this.enableSSID = in.readByte() != 0;
    }

    public static final Creator<WlanInfo> CREATOR = new Creator<WlanInfo>() {
        @Override
        public WlanInfo createFromParcel(Parcel source) {
            return new WlanInfo(source);
        }

        @Override
        public WlanInfo[] newArray(int size) {
            return new WlanInfo[size];
        }
    };

    public enum WirelessMode {
        M80211bg(0),
        M80211b(1),
        M80211g(4),
        M80211n(6),
        M80211gn(7),
        M80211bgn(9),
        ;

        /**
         * Looks up a constant by its value with a linear scan. For example, getMode(7) returns
         * M80211gn, while a number no constant carries, such as 5, returns M80211bg.
         */
        public static WirelessMode getMode(int mode) {

            WirelessMode[] values = WirelessMode.values();
            for (WirelessMode wirelessMode : values) {
                if (mode == wirelessMode.value) {
                    return wirelessMode;
                }
            }
            return WirelessMode.M80211bg;
        }

        private WirelessMode(int value) {
            this.value = value;
        }

        public final int value;
    }

    public enum AuthMode {
        WPAPSKWPA2PSK("WPAPSKWPA2PSK"),
        WPA2PSK("WPA2PSK"),
        WPAPSK("WPAPSK"),
        WEP64Bits("WEP64Bits"),
        OPEN("OPEN"),
        ;

        /**
         * Matches by constant name, which is the same text as each value, so "OPEN" gives OPEN. An
         * unknown or wrongly cased name gives WPAPSKWPA2PSK, but a null argument makes
         * Enum.valueOf throw NullPointerException, which is not caught.
         */
        public static AuthMode getMode(String authMode) {

            try {
                return AuthMode.valueOf(authMode);
            } catch (IllegalArgumentException e) {
                return AuthMode.WPAPSKWPA2PSK;
            }

        }

        private AuthMode(String type) {
            this.value = type;
        }

        public final String value;
    }

    public enum EncrypType {
        AES("AES"),
        TKIP("TKIP"),
        TKIPAES("TKIPAES"),
        ;

        /**
         * Case-sensitive name lookup: "AES" gives AES, but "aes" or any unknown text gives TKIP,
         * and null throws NullPointerException.
         */
        public static EncrypType getType(String type) {
            try {
                return EncrypType.valueOf(type);
            } catch (IllegalArgumentException e) {
                return EncrypType.TKIP;
            }
        }

        private EncrypType(String type) {
            this.value = type;
        }

        public final String value;
    }
}
