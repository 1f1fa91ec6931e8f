/*
 * Holds the six string settings for joining an access point. The constructor sets all of them at
 * once, and each setter replaces one without any check, so any field may be null.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.google.gson.annotations.SerializedName;

/**
 * A Netconfigurate that carries access-point settings. Each field is written under the SerializedName
 * key above it, not under its field name.
 */
public class ApConnectBean extends SpeedTestOpenApi.Netconfigurate{
    @SerializedName("apEssid")
    private String essid;
    @SerializedName("apPassword")
    private String password;
    @SerializedName("apSecurityPolicy")
    private String securityPolicy;
    @SerializedName("apFrequency")
    private String frequency;
    @SerializedName("apMac")
    private String mac;
    @SerializedName("apChannel")
    private String channel;

    /**
     * Arguments go into the fields in the order given, with no null or format checks; frequency,
     * mac and channel are plain strings, so their form is left to the caller.
     */
    public ApConnectBean(String essid, String password, String securityPolicy, String frequency, String mac, String channel) {
        this.essid = essid;
        this.password = password;
        this.securityPolicy = securityPolicy;
        this.frequency = frequency;
        this.mac = mac;
        this.channel = channel;
    }

    public String getEssid() {
        return essid;
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecurityPolicy() {
        return securityPolicy;
    }

    public void setSecurityPolicy(String securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        // Labels each value with its serialized key rather than its field name, so essid "home"
        // prints as apEssid='home'; a null field prints inside the quotes as apEssid='null'.
        return "ApConnectBean{" +
                "apEssid='" + essid + '\'' +
                ", apPassword='" + password + '\'' +
                ", apSecurityPolicy='" + securityPolicy + '\'' +
                ", apFrequency='" + frequency + '\'' +
                ", apMac='" + mac + '\'' +
                ", apChannel='" + channel + '\'' +
                '}';
    }
}
