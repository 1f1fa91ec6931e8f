/*
 * Static settings for an analytics SDK: SDK type, app key, size limits of 2097152 and 204800, a
 * fixed session mode and the log and upload endpoints.
 */
package com.ralvivan;

/**
 * 友盟统计SDK配置文件
 */
public class UmengConfig {
    public static String sdkType = "native";
    public static String appKey = "";
    public static long maxLogSize = 2097152L;
    public static long batchSize = 204800L;
    public static final String SESSION_MODE = "stateless";
    public static String logUrl = "https://plbslog.umeng.com";
    public static String logUrlSecondary = "https://plbslog.umeng.com";
    public static String uploadUrl = "https://ouplog.umeng.com";
}
