/*
 * Holds one network configuration as five strings and carries it between Android components as a
 * Parcelable. The constructors replace null with an empty string, but the setters store whatever
 * they are given, including null. writeToParcel and the Parcel constructor must keep the same
 * field order, because the values are read back by position.
 */
package com.ralvivan.support.openapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ip,子网掩码,网关, dns1, dns2
 *
 * 注意: 以下便捷函数不会验证ip格式的有效性
 */
public class StNetCfgInfo implements Parcelable {
    private String IP;
    private String Netmask;// 子网掩码
    private String Gateway;// 网关
    private String DNS1;// 首选DNS服务器
    private String DNS2;// 备选DNS服务器

    public StNetCfgInfo() {
        // Every field starts as an empty string rather than null, so the getters return "" until a
        // value is fetched or set.
        this.IP = "";
        this.Netmask = "";
        this.Gateway = "";
        this.DNS1 = "";
        this.DNS2 = "";
    }

    public StNetCfgInfo(String IP, String Netmask, String Gateway, String DNS1, String DNS2) {
        if (IP != null)
            this.IP = IP;
        else
            this.IP = "";
        if (Netmask != null)
            this.Netmask = Netmask;
        else
            this.Netmask = "";
        if (Gateway != null)
            this.Gateway = Gateway;
        else
            this.Gateway = "";
        if (DNS1 != null)
            this.DNS1 = DNS1;
        else
            this.DNS1 = "";
        if (DNS2 != null)
            this.DNS2 = DNS2;
        else
            this.DNS2 = "";
    }

    // get
    public String getDNS1() {
        return DNS1;
    }

    public String getDNS2() {
        return DNS2;
    }

    public String getGateway() {
        return Gateway;
    }

    public String getIP() {
        return IP;
    }

    public String getNetmask() {
        return Netmask;
    }

    // set
    public void setDNS1(String DNS1) {
        // The setters apply no null replacement and no format check.
        this.DNS1 = DNS1;
    }

    public void setDNS2(String DNS2) {
        this.DNS2 = DNS2;
    }

    public void setGateway(String Gateway) {
        this.Gateway = Gateway;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setNetmask(String Netmask) {
        this.Netmask = Netmask;
    }

    @Override
    public String toString() {
        return "InnerStNetCfgInfo{" +
                "IP='" + IP + '\'' +
                ", Netmask='" + Netmask + '\'' +
                ", Gateway='" + Gateway + '\'' +
                ", DNS1='" + DNS1 + '\'' +
                ", DNS2='" + DNS2 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is IP, Netmask, Gateway, DNS1, DNS2; a new field must go at the same
        // position here and in the Parcel constructor.
        dest.writeString(this.IP);
        dest.writeString(this.Netmask);
        dest.writeString(this.Gateway);
        dest.writeString(this.DNS1);
        dest.writeString(this.DNS2);
    }

    protected StNetCfgInfo(Parcel in) {
        // A null written into the parcel comes back as null, because this path skips the null
        // replacement that the public constructors do.
        this.IP = in.readString();
        this.Netmask = in.readString();
        this.Gateway = in.readString();
        this.DNS1 = in.readString();
        this.DNS2 = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<StNetCfgInfo> CREATOR = new Creator<StNetCfgInfo>() {
        @Override
        public StNetCfgInfo createFromParcel(Parcel source) {
            return new StNetCfgInfo(source);
        }

        @Override
        public StNetCfgInfo[] newArray(int size) {
            return new StNetCfgInfo[size];
        }
    };
}
