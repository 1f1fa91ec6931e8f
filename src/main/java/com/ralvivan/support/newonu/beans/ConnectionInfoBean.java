package com.ralvivan.support.newonu.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Field names are mapped through SerializedName, so renaming a Java field does not change its external
 * key.
 */
public final class ConnectionInfoBean {
    @SerializedName("ip")
    private String ip;
    @SerializedName("port")
    private int port;
    @SerializedName("type")
    private String type;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getType() {
        return type;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
