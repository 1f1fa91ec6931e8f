/*
 * Holds one access point connection record plus the terminal's own network settings. Gson fills it
 * from JSON through the SerializedName keys, and Android passes it between components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the same fourteen fields in the
 * same order. toString and getFieldLabels each give eleven newline-ended lines that match one to
 * one, and both leave out bssid, quality and connectState.
 */
package com.ralvivan.speedtest.supermodule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ConnectedApInfoBean implements Parcelable {
    /**
     * Android finds this static field by name when rebuilding the bean from a Parcel, and
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<ConnectedApInfoBean> CREATOR = new Parcelable.Creator<ConnectedApInfoBean>() {
        @Override
        public ConnectedApInfoBean createFromParcel(Parcel in) {
            return new ConnectedApInfoBean(in);
        }

        @Override
        public ConnectedApInfoBean[] newArray(int size) {
            return new ConnectedApInfoBean[size];
        }
    };
    /**
     * The only int field: Gson maps the JSON key apConnectState here, while
     * RemoteScanApBean.DataBean maps the same key to a String.
     */
    @SerializedName("apConnectState")
    private int connectState;
    @SerializedName("apEssid")
    private String essid;          //APssid
    @SerializedName("apRssi")
    private String rssi;           //信号强度
    @SerializedName("apSecurityPolicy")
    private String securityPolicy; //加密类型
    @SerializedName("apBssid")
    private String bssid;          //MAC地址
    @SerializedName("apLinkSpeed")
    private String linkSpeed;      //连接速率
    @SerializedName("apFrequency")
    private String frequency;
    @SerializedName("apQuality")
    private String quality;
    @SerializedName("apChannel")
    private String channel;
    @SerializedName("terminalIp")
    private String terminalIp;
    @SerializedName("terminalGateway")
    private String terminalGateway;
    @SerializedName("terminalMask")
    private String terminalMask;
    @SerializedName("terminalDns")
    private String terminalDns;
    @SerializedName("terminalMac")
    private String terminalMac;

    /**
     * Reads one int and then thirteen strings in exactly the order writeToParcel writes them.
     * Moving or dropping a read on either side shifts every later field. A string written as null
     * comes back as null.
     */
    protected ConnectedApInfoBean(Parcel in) {
        connectState = in.readInt();
        essid = in.readString();
        rssi = in.readString();
        securityPolicy = in.readString();
        bssid = in.readString();
        linkSpeed = in.readString();
        frequency = in.readString();
        quality = in.readString();
        channel = in.readString();
        terminalIp = in.readString();
        terminalGateway = in.readString();
        terminalMask = in.readString();
        terminalDns = in.readString();
        terminalMac = in.readString();
    }

    public String getBssid() {
        return bssid;
    }

    public String getChannel() {
        return channel;
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public String getEssid() {
        return essid;
    }

    public void setLinkSpeed(String linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    public String getLinkSpeed() {
        return linkSpeed;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getRssi() {
        return rssi;
    }

    public String getSecurityPolicy() {
        return securityPolicy;
    }

    public String getTerminalDns() {
        return terminalDns;
    }

    public String getTerminalGateway() {
        return terminalGateway;
    }

    public String getTerminalIp() {
        return terminalIp;
    }

    public String getTerminalMac() {
        return terminalMac;
    }

    public String getTerminalMask() {
        return terminalMask;
    }

    @Override
    public String toString() {

        return "" + essid + "\n" +
                rssi + "\n" +
                securityPolicy + "\n" +
                linkSpeed + "\n" +
                frequency + "\n" +
                channel + "\n" +
                terminalIp + "\n" +
                terminalGateway + "\n" +
                terminalMask + "\n" +
                terminalDns + "\n" +
                terminalMac + "\n"
                ;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back, starting with the
        // single int.
        dest.writeInt(connectState);
        dest.writeString(essid);
        dest.writeString(rssi);
        dest.writeString(securityPolicy);
        dest.writeString(bssid);
        dest.writeString(linkSpeed);
        dest.writeString(frequency);
        dest.writeString(quality);
        dest.writeString(this.channel);
        dest.writeString(terminalIp);
        dest.writeString(terminalGateway);
        dest.writeString(terminalMask);
        dest.writeString(terminalDns);
        dest.writeString(terminalMac);
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }


    public String getFrequency() {
        return frequency;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getQuality() {
        return quality;
    }

    public void setSecurityPolicy(String securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    /**
     * Builds the eleven labels in the same order as the values in toString, each with a trailing
     * newline. Adding a field to one method without the other breaks the line-by-line pairing.
     */
    public String getFieldLabels() {
        final String NEW_LINE = "\n";
        StringBuilder stringBuilder = new StringBuilder()
                .append("连接AP名").append(NEW_LINE)
                .append("强度").append(NEW_LINE)
                .append("加密类型").append(NEW_LINE)
                .append("连接速率").append(NEW_LINE)
                .append("频率").append(NEW_LINE)
                .append("信道").append(NEW_LINE)
                .append("IP 地址").append(NEW_LINE)
                .append("网关").append(NEW_LINE)
                .append("掩码").append(NEW_LINE)
                .append("DNS").append(NEW_LINE)
                .append("MAC 地址").append(NEW_LINE);
        return stringBuilder.toString();
    }
}
