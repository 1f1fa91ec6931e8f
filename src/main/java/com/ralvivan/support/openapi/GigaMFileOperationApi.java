package com.ralvivan.support.openapi;

import com.ralvivan.FileOperationControl;

import java.io.Serializable;

import org.json.JSONObject;

public class GigaMFileOperationApi {
    /**
     * Result codes for deletion: 0 is success and 1 is failure.
     */
    public final static int state_deletefile_err = 1;
    public final static int state_deletefile_OK = 0;

    public static void init(FileOperateCallBack callBack) {
        FileOperationControl.init(callBack);
    }

    /**
     * 删除文件
     *
     * @param paramJson json 参考格式：
     *                  {
     *                  "filelist": [
     *                  {"file": "/mnt/data/tcpdump/wlan0_TCPDUMP_1.pcap"},
     *                  {"file": "/mnt/data/tcpdump/eth0.2_TCPDUMP_1.pcap"},
     *                  {"file": "/mnt/data/tcpdump/br-lan_TCPDUMP_1.pcap"},
     *                  {"file": "/mnt/data/tcpdump/eth0.1_TCPDUMP_1.pcap"}
     *                  ]
     *                  }
     */
    public static void deleteFiles(JSONObject paramJson) {
        // The result comes back through FileOperateCallBack.resultRve, so call init first to
        // register the callback.
        FileOperationControl.delete(paramJson);
    }

    /**
     * 查看文件
     *
     * @param fileType 文件类型 1: PCAP 2:GBT64
     */
    public static void browseFiles(int fileType) {
        // Only 1 for PCAP or 2 for GBT64 are documented. Results come back through browsetRve.
        FileOperationControl.browse(fileType);
    }


    public abstract static class FileOperateCallBack {
        /**
         * 传递操作结果
         *
         * @param resultCode 结果码
         * @param masg       具体描述
         */
        public abstract void resultRve(int resultCode, String masg);

        /**
         * 浏览 event OR slect iterm多条历史event
         *
         * @param resultCode   结果码：
         *                     0:浏览结果成功
         *                     1：浏览结果失败 （没有结果）
         *                     2: 浏览历史失败，APP调用了另外的接口，没有执行完成
         * @param fileType     文件类型 : 1: PCAP 2:GBT64
         * @param listFileName GSON数据格式：{"filelist": [{"file": "/mnt/data/tcpdump/wlan0_TCPDUMP_1.pcap"}, {"file": "/mnt/data/tcpdump/eth0.2_TCPDUMP_1.pcap"}, {"file": "/mnt/data/tcpdump/br-lan_TCPDUMP_1.pcap"}, {"file": "/mnt/data/tcpdump/eth0.1_TCPDUMP_1.pcap"}]}
         */
        public abstract void browsetRve(int resultCode, int fileType, JSONObject listFileName);
    }

    /**
     * Serializable; renaming fields breaks deserialising instances serialised earlier.
     */
    public static class FileOperationBean implements Serializable {
        private String fileName;
        private boolean iSelect;
        private String fileSize;
        private int fileType; //1: PCAP 2:GBT64

        public String getFileName() {
            return fileName;
        }


        public int getFileType() {
            return fileType;
        }

        /**
         * The getter is named iSelect and not isISelect, so bean-introspection tools may not
         * recognise it.
         */
        public boolean iSelect() {
            return iSelect;
        }


        public String getFileSize() {
            return fileSize;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }


        public void setiSelect(boolean iSelect) {
            this.iSelect = iSelect;
        }


        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }


        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

    }
}
