/*
 * Shows details of the access point the remote module is connected to, as key/value rows in a
 * list. onCreate binds the list, attaches an ApInfoAdapter over apInfoList, sends the request and
 * shows a progress dialog. The reply arrives through netResultCallback, which on the UI thread
 * dismisses the progress dialog, appends rows to apInfoList and refreshes the adapter. Rows are
 * only ever appended, so each reply adds to what earlier replies left.
 */
package com.ralvivan.speedtest.supermodule.apfunction;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.Logger;
import com.ralvivan.DialogHelper2;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.supermodule.bean.ConnectedApInfoBean;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.util.JsonUtils;

import java.util.ArrayList;

public class ConnectApInfoActivity extends AppCompatActivity {

    @BindView(R.id.connectedApInfoListView)
    ListView connectedApInfoListView;


    private ApInfoAdapter adapter;

    /**
     * The adapter shares this list, so rows added here appear after notifyDataSetChanged.
     */
    public ArrayList<StringPair> apInfoList = new ArrayList<StringPair>();

    private String logTag = "ConnectApInfoActivity";


    /**
     * Only state codes 225 and 91 are handled. Any other code leaves the progress dialog showing.
     */
    SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultCallback = new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {
        @Override
        public void reportState(int a, String data) {

            Log.v(logTag, "ReportTest" + a);
            switch (a) {
                // Code 225 ends the wait and adds a single row asking the user to try again.
                case 225:
                    // The list and adapter are changed only on the UI thread, through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DialogHelper2.dismissProgress();
                            apInfoList.add(new StringPair("重新尝试获取", ""));
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                // Code 91 carries JSON data describing the connection.
                case 91:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DialogHelper2.dismissProgress();

                            // With null data the progress dialog is dismissed and no row is added.
                            if (data != null) {
                                ConnectedApInfoBean apInfoBean = JsonUtils.fromJson(data, ConnectedApInfoBean.class);
                                // A state of 1 adds eleven rows: six for the access point itself
                                // (name, RSSI, security, rate, frequency, channel) and five for
                                // the terminal's IP settings and MAC. Any other state adds one row
                                // saying no connection was found.
                                if (apInfoBean.getConnectState() == 1) {//连接
                                    Logger.log(logTag, "接收到ap信息--------------->");
                                    apInfoList.add(new StringPair("连接AP名", apInfoBean.getEssid()));
                                    apInfoList.add(new StringPair("强度", apInfoBean.getRssi()));
                                    apInfoList.add(new StringPair("加密类型", apInfoBean.getSecurityPolicy()));
                                    apInfoList.add(new StringPair("连接速率", apInfoBean.getLinkSpeed()));
                                    apInfoList.add(new StringPair("频率", apInfoBean.getFrequency()));
                                    apInfoList.add(new StringPair("信道", apInfoBean.getChannel()));


                                    apInfoList.add(new StringPair("IP 地址", apInfoBean.getTerminalIp()));
                                    apInfoList.add(new StringPair("网关", apInfoBean.getTerminalGateway()));
                                    apInfoList.add(new StringPair("掩码", apInfoBean.getTerminalMask()));
                                    apInfoList.add(new StringPair("DNS", apInfoBean.getTerminalDns()));
                                    apInfoList.add(new StringPair("MAC 地址", apInfoBean.getTerminalMac()));
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Logger.log(logTag, "未连接任何AP--------------->");
                                    apInfoList.add(new StringPair("未检测到连接", ""));
                                    adapter.notifyDataSetChanged();

                                }
                            }
                        }
                    });

                    break;


            }
        }
    };

    /**
     * Cancelling the progress dialog does nothing, so the request is not stopped.
     */
    DialogHelper2.DialogCallback progressCallback = new DialogHelper2.DialogCallback() {
        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_ap_info);
        setFinishOnTouchOutside(false);
        setTitle("wifi配置信息");
        ButterKnife.bind(this);//bind view
        // The adapter is created before the request is sent, because the reply callback uses it.
        adapter = new ApInfoAdapter(this, apInfoList);
        connectedApInfoListView.setAdapter(adapter);

        SuperModuleNetSetOpenApi.getConnectedRemoteApDetail(netResultCallback);
        DialogHelper2.showProgress(this, "获取配置...", progressCallback);

    }
}
