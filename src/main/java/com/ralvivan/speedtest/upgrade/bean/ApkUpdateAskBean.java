/*
 * Plain public fields with no checks or defaults; each field stays null until it is set.
 */
package com.ralvivan.speedtest.upgrade.bean;

/**
 * The app's question to the update server: is there a newer app for this module (meid) and
 * version? Sent as form fields of the same names.
 */
public class ApkUpdateAskBean {
    public String meid;
    public String method;
    public String region113_type;
    public String software_marker;
    public String ver;
}
