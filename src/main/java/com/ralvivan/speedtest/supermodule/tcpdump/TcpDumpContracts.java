/*
 * Declares the view and action interfaces for the file screen and the capture screen. Each view is
 * typed to its action interface and to ActivityEvent, and the two capture states are shared by
 * both sides.
 */
package com.ralvivan.speedtest.supermodule.tcpdump;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.bluetooth.BlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.support.openapi.GigaMFileOperationApi;
import com.ralvivan.support.openapi.GigaMTcpDumpApi;

import java.util.ArrayList;

public class TcpDumpContracts {

    interface FileManagerView extends BlueToothView<FileManagerActions, ActivityEvent> {
        void showStorageInfo(String storageInfo, int totalFileCount);
    }

    interface TcpDumpView extends BlueToothView<TcpDumpActions, ActivityEvent> {
        void showState(String step, int state);
    }

    interface FileManagerActions extends BlueToothPresenter {
        void loadFiles();
        void setFileList(ArrayList<GigaMFileOperationApi.FileOperationBean> fileList);
        void deleteSelected();
    }

    interface TcpDumpActions extends BlueToothPresenter {
        /**
         * The capture activity compares its state with these values, and the presenter passes them
         * to showState.
         */
        public static final int IDLE = 0;
        public static final int CAPTURING = 1;
        void startCapture(GigaMTcpDumpApi.DumpType dumpYype);
        void stopCapture();
        void initCapture();
    }
}
