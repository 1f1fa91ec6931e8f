package com.ralvivan.support.openapi;

import com.ralvivan.FileOperationHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class GigaMFileOperationApi {
    /**
     * Result codes for deletion: 0 is success and 1 is failure.
     */
    public final static int state_deletefile_err = 1;
    public final static int state_deletefile_OK = 0;

    public static void init(FileOperateCallBack callBack) {
        FileOperationHelper.initialize(callBack);
    }

    /**
     * 删除文件
     *
     * @param paramJson json 参考格式：
     *                  {
     *                  "fileType": 0,
     *                  "data": [
     *                  {"fileName": "wlan0_TCPDUMP_1.pcap"},
     *                  {"fileName": "eth0_TCPDUMP_1.pcap"}
     *                  ],
     *                  "fileNumber": 2
     *                  }
     */
    public static void deleteFiles(JSONObject paramJson) {
        // The result comes back through FileOperateCallBack.resultRve, so call init first to
        // register the callback.
        FileOperationHelper.executeJsonOperation(paramJson);
    }

    /**
     * 查看文件
     *
     * @param fileType 文件类型 0: 抓包文件 (PCAP)
     */
    public static void browseFiles(int fileType) {
        // 0 is the capture files (PCAP). Results come back through browsetRve.
        FileOperationHelper.executeOperation(fileType);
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
         * @param fileType     文件类型 : 0: 抓包文件 (PCAP)
         * @param listFileName GSON数据格式：{"availableSize": "剩余空间(KB)", "fileNumber": 2, "data": [{"fileName": "wlan0_TCPDUMP_1.pcap", "fileSize": "字节数"}, {"fileName": "eth0_TCPDUMP_1.pcap", "fileSize": "2048"}]}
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
        private int fileType; //0: PCAP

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
