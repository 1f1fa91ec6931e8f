/*
 * Parcelable record of one wireless client, holding its IP address, MAC address and an expire
 * value. writeToParcel and the Parcel constructor both use the order ip, mac, expire, and that
 * order must stay identical on both sides. The public no-argument constructor leaves every field
 * at its Java default.
 */
package com.ralvivan.support.openapi.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class WirelessDevice implements Parcelable {
    public long expire;
    public String ip;
    public String mac;

    public static final Creator<WirelessDevice> CREATOR = new Creator<WirelessDevice>() {
        @Override
        public WirelessDevice createFromParcel(Parcel source) {
            return new WirelessDevice(source);
        }

        @Override
        public WirelessDevice[] newArray(int size) {
            return new WirelessDevice[size];
        }
    };

    public WirelessDevice() {

    }

    protected WirelessDevice(Parcel in) {
        this.ip = in.readString();
        this.mac = in.readString();
        this.expire = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ip);
        dest.writeString(this.mac);
        dest.writeLong(this.expire);
    }
}
