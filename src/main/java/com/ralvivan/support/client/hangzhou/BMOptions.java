/*
 * Immutable parameters of one bandwidth test, set once in the constructor and read back through
 * getters.
 */
package com.ralvivan.support.client.hangzhou;

/**
 * What BandwidthMeterAPI.START tests: a PPPoE dial with the account (bridge) or DHCP, then a
 * download of the test time in seconds from the URLs (separated by ';', ',' or blanks).
 */
public class BMOptions {
    private final boolean bridge;
    private final String user;
    private final String pwd;
    /**
     * The test time in seconds, not milliseconds.
     */
    private final int timeout;
    /**
     * Several URLs can share this one string; the class keeps it as given and does not split it.
     */
    private final String url;

    public BMOptions(boolean bridge, String user, String pwd, int timeout, String url) {
        this.bridge = bridge;
        this.user = user;
        this.pwd = pwd;
        this.timeout = timeout;
        this.url = url;
    }

    public boolean isBridge() {
        return bridge;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }
}
