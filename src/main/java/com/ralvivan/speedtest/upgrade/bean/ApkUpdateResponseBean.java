/*
 * Offers getters only, so the fields are filled from outside the class. downloadUrl is typed
 * Object, so a caller has to test or convert it before using it as an address.
 */
package com.ralvivan.speedtest.upgrade.bean;

/**
 * The update server's answer about the app: result "success" when it offers an app, with its
 * version and download address.
 */
public class ApkUpdateResponseBean {
    private String result;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Object downloadUrl;
        private String versionName;

        public Object getDownloadUrl() {
            return downloadUrl;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
