/*
 * Holds the firmware answer as a read-only version and area plus region113_json. Unlike the outer
 * fields, the file list and each file have setters. After parsing, the list can be replaced and
 * each file's url rewritten, so the same bean can be kept with local paths in place of download
 * addresses.
 */
package com.ralvivan.speedtest.upgrade.bean;

import java.util.List;

/**
 * The update server's answer about the module's firmware: its version, the region it is for and
 * the files that make it up.
 */
public class FirmwareUpdateResponseBean {
    private String version;
    private String area;
    private Region113JsonBean region113_json;

    public String getVersion() {
        return version;
    }

    public String getArea() {
        return area;
    }

    public Region113JsonBean getRegion113_json() {
        return region113_json;
    }

    /**
     * The only mutable part of the answer. getFilelist returns the held list itself, so changes
     * made through it show in this bean.
     */
    public static class Region113JsonBean {
        private List<FilelistBean> filelist;

        public List<FilelistBean> getFilelist() {
            return filelist;
        }

        public void setFilelist(List<FilelistBean> filelist) {
            this.filelist = filelist;
        }

        /**
         * One file: its name and where it is (the download address, later the local folder).
         */
        public static class FilelistBean {
            private String name;
            private String url;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
