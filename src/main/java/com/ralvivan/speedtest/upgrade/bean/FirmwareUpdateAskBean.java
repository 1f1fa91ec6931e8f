/*
 * Inherits every field of the app question, so one instance carries both sets; the three added
 * fields are plain and unchecked.
 */
package com.ralvivan.speedtest.upgrade.bean;

/**
 * The question for the module's firmware: the app's fields plus the module's software and system
 * versions.
 */
public class FirmwareUpdateAskBean extends ApkUpdateAskBean {
    public String sover;
    public String sysver;
    public String ISSUCCESS;
}
