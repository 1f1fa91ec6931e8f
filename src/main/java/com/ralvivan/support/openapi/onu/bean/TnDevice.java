/*
 * Describes a terminal device by IP, MAC, vendor, model, web URL and whether it is wireless, and
 * can be passed between Android components as a Parcelable.
 */
package com.ralvivan.support.openapi.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 终端设备实体。
 */
public final class TnDevice implements Parcelable {
    /**
     * IP地址
     */
    public String ip;

    /**
     * MAC地址
     */
    public String mac;

    /**
     * 厂商
     */
    public String vendor;

    /**
     * 型号
     */
    public String model;

    /**
     * web access url
     */
    public String url;

    /**
     * 是否为无线连接
     */
    public boolean wireless;

    public TnDevice() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Writes the five strings, then wireless as one byte (1 or 0). The Parcel constructor must
     * read in exactly this order, so a new field goes in the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ip);
        dest.writeString(this.mac);
        dest.writeString(this.vendor);
        dest.writeString(this.model);
        dest.writeString(this.url);
        dest.writeByte(this.wireless ? (byte) 1 : (byte) 0);
    }

    /**
     * Any nonzero byte reads back as true.
     */
    protected TnDevice(Parcel in) {
        ip = in.readString();
        mac = in.readString();
        vendor = in.readString();
        model = in.readString();
        url = in.readString();
        wireless = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild TnDevice objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<TnDevice> CREATOR = new Parcelable.Creator<TnDevice>() {
        @Override
        public TnDevice createFromParcel(Parcel source) {
            return new TnDevice(source);
        }

        @Override
        public TnDevice[] newArray(int size) {
            return new TnDevice[size];
        }
    };
}
