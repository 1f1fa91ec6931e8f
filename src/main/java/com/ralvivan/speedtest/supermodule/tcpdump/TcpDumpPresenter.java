/*
 * Presenter for the capture screen that drives the module's tcpdump API. Start and stop requests
 * run on new background threads once the inherited connected flag is checked. The module's reports
 * arrive in dumpCallback, which turns each status into a message and an IDLE or CAPTURING state
 * and hands them to the view on the UI thread. A separate file callback can fetch the number of
 * capture files.
 */
package com.ralvivan.speedtest.supermodule.tcpdump;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ralvivan.Logger;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.GigaMFileOperationApi;
import com.ralvivan.support.openapi.GigaMTcpDumpApi;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpDumpPresenter extends BaseBlueToothPresenter implements TcpDumpContracts.TcpDumpActions {

    private Context mContext;
    private Activity mActivity;
    private TcpDumpContracts.TcpDumpView mView;
    private String TAG = "TcpDumpPresenter";
    /**
     * Updated only by browse replies that carry fileNumber.
     */
    int fileCount = 0;
    /**
     * True between a start report (17) and a stop report (34).
     */
    private boolean capturing = false;

    GigaMTcpDumpApi.DumpType dumpType = GigaMTcpDumpApi.DumpType.disMonitor;

    public TcpDumpPresenter(Context context, Activity activity, TcpDumpContracts.TcpDumpView view) {
        mContext = context;
        mActivity = activity;
        mView = view;
        init(context, activity, view);
        refresh();
        // setPresenter is called last, after the base presenter is set up.
        view.setPresenter(this);
    }

    /**
     * Registers fileCallback and browses type 0; the reply's fileNumber is stored in fileCount.
     */
    public void loadFileCount() {
        GigaMFileOperationApi.init(fileCallback);
        GigaMFileOperationApi.browseFiles(0);
    }

    GigaMTcpDumpApi.TcpDumpCallBack dumpCallback = new GigaMTcpDumpApi.TcpDumpCallBack() {
        @Override
        public void resultRve(int status, int currentStatus, String s) {

            // The report is handed to the UI thread because showState changes views.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 17: 抓包已开始，34: 抓包已结束，225: 超时
                    if (status == 225) {
                        // A timeout is reported as IDLE, which re-enables the start controls and
                        // completes a pending stop or exit.
                        mView.showState(mContext.getString(R.string.dmm_OutTimeNoReturn), TcpDumpPresenter.IDLE);
                    } else {
                        if (status == 17) {
                            capturing = true;
                            mView.showState(mContext.getString(R.string.key_caughting_packets), CAPTURING);
                        } else if (status == 34) {
                            capturing = false;
                            // currentStatus adds the reason for the stop: none for 0, low storage
                            // for 1, a USB drive check for 2 and the file limit for 3. Any other
                            // value updates no state, although capturing has already been cleared.
                            if (currentStatus == 0) {
                                mView.showState(mContext.getString(R.string.key_stop_caught_packets), IDLE);
                            } else if (currentStatus == 1) {
                                mView.showState(mContext.getString(R.string.key_stop_caught_packets) + ",\n" + mContext.getString(R.string.idTheCurrentStorageIsNotEnough), IDLE);
                            } else if (currentStatus == 2) {
                                mView.showState(mContext.getString(R.string.key_stop_caught_packets) + ",\n请检查U盘", IDLE);
                            } else if (currentStatus == 3) {
                                mView.showState(mContext.getString(R.string.key_stop_caught_packets) + ",\n抓包文件超过上限", IDLE);
                            }
                        }
                    }
                }
            });
        }
    };

    @Override
    public void stopCapture() {
        if(!connected) {
            Toast.makeText(mContext,R.string.key_blue_conn_error_msg,Toast.LENGTH_LONG).show();
            return;
        }
        // The module call runs on a new thread, so this returns before the module answers.
        new Thread() {
            @Override
            public void run() {
                super.run();
                GigaMTcpDumpApi.stopTcpDump();
            }
        }.start();
    }

    @Override
    public void initCapture() {
        // Called from the activity's onCreate before any start or stop.
        GigaMTcpDumpApi.init();
    }

    GigaMFileOperationApi.FileOperateCallBack fileCallback = new GigaMFileOperationApi.FileOperateCallBack() {
        @Override
        public void browsetRve(int i, int i1, JSONObject jsonObject) {

            try {
                if (DeviceUtils.hasJsonKey(jsonObject, "fileNumber")) {
                    fileCount = jsonObject.getInt("fileNumber");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultRve(int i, String s) {
            // Only a timeout (225) is logged; other results are ignored.
            if (i == 225) {
                Logger.log(TAG, "模块超时未返回");
            }
        }
    };

    @Override
    public void refresh() {
        super.refresh();

    }

    @Override
    public void init(Context context, Activity activity, BlueToothView view) {
        super.init(context, activity, view);
    }


    @Override
    public void startCapture(final GigaMTcpDumpApi.DumpType type) {
        // Without a link only a toast is shown and no thread starts.
        if (!connected) {
            Toast.makeText(mContext, R.string.key_blue_conn_error_msg, Toast.LENGTH_LONG).show();
            return;
        }

        // The module call runs on a new thread with dumpCallback, which receives the start and
        // stop reports.
        new Thread() {
            @Override
            public void run() {
                super.run();
                GigaMTcpDumpApi.startTcpDump(type, dumpCallback);

            }
        }.start();
    }
}
