/*
 * Home screen for the super module: a grid of tool entries that stays disabled until module init
 * succeeds over the Bluetooth link. onCreate binds the views, builds the menu, creates a
 * SuperModulePresenter and calls initModule, and the outcome comes back through the contract's
 * view callbacks. The static flags netConfigured and wiredNetConfigured, together with
 * ScanApActivity.isApConnected, record network setup across screens and decide which entries may
 * open. The stored control mode decides whether a tap opens a screen or only shows a busy toast.
 * Two confirm dialogs route their cancel action by prompt type, either to finish the screen or to
 * shut the module down.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.ralvivan.DialogHelper2;
import com.ralvivan.ServerControlDialog;
import com.ralvivan.SettingsPopupManager;
import com.jakewharton.rxbinding2.widget.RxAdapterView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.functions.Consumer;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.supermodule.apfunction.ScanApActivity;
import com.ralvivan.speedtest.supermodule.bocetest.BoceActivity;
import com.ralvivan.speedtest.supermodule.netlayertest.NetLayerTestActivity;
import com.ralvivan.speedtest.supermodule.snsuperap.SnSuperApActivity;
import com.ralvivan.speedtest.supermodule.tcpdump.FileManagerActivity;
import com.ralvivan.speedtest.supermodule.tcpdump.TcpDumpActivity;
import com.ralvivan.speedtest.supermodule.v5update.CheckV5UpdateActivity;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.speedtest.utils.DialogHelper;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SuperModuleHomeActivity extends BaseDialogActivity implements SuperModuleHomeContract.SuperModuleHomeView {
    Activity activity;
    Context context;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; a second press within
     * 2000 ms of it opens the exit prompt.
     */
    private long lastBackPressTime = 0;
    private static final String TAG = "SuperModuleHomeActivity";
    @BindView(R.id.textView_state)
    TextView textViewState;
    @BindView(R.id.MainActivityGrid)
    GridView MainActivityGrid;
    public final int requestCodeBase = 0xe7;
    SuperModuleHomeContract.SuperModuleHomePresenter presenter;
    /**
     * Holds this activity as the view; set in onCreate and passed to presenter.init after each
     * returned result.
     */
    SuperModuleHomeContract.SuperModuleHomeView view;
    /**
     * Static, so it survives across screens and instances: it is true only after onNetSetSuccess,
     * and it is cleared on create, on errors, result messages, disconnects and when a new config
     * is applied.
     */
    public static boolean netConfigured = false;
    /**
     * Starts true; in this class it is only ever set, to true, by onNetSetSuccess on a
     * purpleCherry device. While it is false, the flag-9 entry is refused.
     */
    public static boolean wiredNetConfigured = true;
    /**
     * onActivityResult compares against this code to resume the test when the Wi-Fi screen returns
     * with no access point connected.
     */
    public static int wifiRequestCode = 0x88;

    @Override
    public void setPresenter(SuperModuleHomeContract.SuperModuleHomePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Passed to ServerControlDialog when the wired-setup entry is tapped.
     */
    public static int vtRequestCode;
    /**
     * Sets shuttingDown first, so shutdownCallback ignores a cancel of the progress shown here and
     * showDisconnected leaves that progress open. It then hides the exit prompt and asks the
     * presenter to disconnect.
     */
    public synchronized void shutdown() {
        shuttingDown = true;
        DialogHelper2.showProgress(context, getString(R.string.key_shutdowning), shutdownCallback);
        dialogHelper.hidePromptDialog();
        presenter.disconnectDevice();
    }

    private String deviceType; // 用以区分机器型号
    @SuppressLint("CheckResult")
    public void initMenu() {
        // The empty default means a device type that was never stored, which the ONU check below
        // treats like greenCherry.
        deviceType = DeviceUtils.getStringPref(context,"deviceType","");
        MainActivityGrid.setEnabled(false);
        // The toast asks the user to go back and connect Bluetooth; throttleFirst drops further
        // taps within 500 ms of one that passed.
        RxView.clicks(textViewState).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                ToastUtils.showShort("请退回到界面，连接蓝牙");
            }
        });
        // List order is grid position, and the click handler looks items up by the position it
        // receives.
        final ArrayList<GridItem> gridItems = new ArrayList<>();
        // Wired-setup entry: opensActivity is false, so a tap opens ServerControlDialog and the
        // null target class is never used.
        gridItems.add(new GridItem(R.drawable.setting, getString(R.string.key_wirednetset), null, 0, false, false, 0));
        gridItems.add(new GridItem(R.drawable.wifiicon, getString(R.string.key_wifinetset), ScanApActivity.class, wifiRequestCode, true, false, 0));
        // Flag 102 reaches the target unchanged, because only flags 7 and 9 get special handling
        // on tap.
        gridItems.add(new GridItem(R.drawable.scan, getString(R.string.key_one_click_speettest),BTBlueBallActivity.class, 0, true, true, 102));
        // Flag 7 is rewritten on tap: it becomes 0 when neither netConfigured nor isApConnected is
        // true and 1 otherwise, and the screen opens in both cases.
        gridItems.add(new GridItem(R.drawable.enet, getString(R.string.icon_NetworkLayerTest), NetLayerTestActivity.class, 0, true, true, 7));
        gridItems.add(new GridItem(R.drawable.pinpu, getString(R.string.key_catchpacket), TcpDumpActivity.class, 0, true, false, 0));
        gridItems.add(new GridItem(R.drawable.record_browse, getString(R.string.key_filesmanager), FileManagerActivity.class, 0, true, false, 0));
        // The default "999999" is used when no region is stored; a region that is no number
        // matches no region below.
        String regionStr = DeviceUtils.getStringPref(context,"region","999999");
        // Read here and again in onActivityResult; the click handler checks the field at tap time,
        // not this snapshot.
        controlMode = DeviceUtils.getStringPref(context, "moduleWordState", "clientControl");
        boolean opened = !"serverControl".equals(controlMode);  //不是服务器发送指令才能打开
        // Allowing at most nine digits keeps parseInt inside int range; anything else, such as
        // "abc" or "1234567890", becomes 0.
        int region = regionStr.matches("\\d{1,9}") ? Integer.parseInt(regionStr) : 0;
        if (3300002 == region ) { // 只有该地区编号显示拨测入口
            // opened goes into requiresNetSet, so under serverControl this entry skips the network
            // check. Whether the title test in the click handler matches it depends on the
            // key_boce text.
            gridItems.add(new GridItem(R.drawable.boce, getString(R.string.key_boce),BoceActivity.class,0,true,opened,0));
        }
        if("greenCherry".equals(deviceType) || "".equals(deviceType) || "purpleCherry".equals(deviceType)) { // 设备类型是greenCherry、purpleCherry或未设置时显示ONU注册入口
            // Flag 9 marks ONU registration, which is refused on tap while wiredNetConfigured is
            // false.
            gridItems.add(new GridItem(R.drawable.sn, getString(R.string.key_onuregist), SnSuperApActivity.class, 0, true, true, 9));
        }
        if("purpleCherry".equals(deviceType) || "redCherry".equals(deviceType)) { // 设备型号是purpleCherry或redCherry时显示升级检测入口
            gridItems.add(new GridItem(R.drawable.update, "检测升级", CheckV5UpdateActivity.class, 0, true, true, 0));
        }



        // getItemId is just the position. getView reuses convertView when one is given and
        // inflates activity_singleitem only for new cells, then sets the icon and title.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return gridItems.size();
            }

            @Override
            public Object getItem(int position) {
                return gridItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GridItem item = (GridItem) getItem(position);

                View view = null;
                if (convertView == null) {
                    LayoutInflater mInflater = LayoutInflater.from(SuperModuleHomeActivity.this);
                    view = mInflater.inflate(R.layout.activity_singleitem, parent, false);
                } else
                    view = convertView;

                ImageView imageView = view.findViewById(R.id.MainActivityImage);
                TextView textView = view.findViewById(R.id.MainActivityText);

                imageView.setImageResource(item.iconRes);
                textView.setText(item.title);
                return view;
            }
        };
        MainActivityGrid.setAdapter(adapter);
        // throttleFirst passes the first tap and drops the others for 1000 ms; observeOn delivers
        // on the main thread, so the handler can show toasts and start activities directly.
        RxAdapterView.itemClicks(MainActivityGrid)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer position) {
                        // Every tap is refused while the shared Bluetooth flag reads disconnected,
                        // before the item is even looked up.
                        if (!BaseBlueToothPresenter.connected) {
                            Toast.makeText(context, R.string.key_blue_conn_error_msg, Toast.LENGTH_LONG).show();
                            return;
                        }
                        GridItem item = gridItems.get(position);
                        Class<?> targetClass = item.targetClass;
                        int requestCode = item.requestCode;
                        boolean opensActivity = item.opensActivity;
                        boolean requiresNetSet = item.requiresNetSet;
                        int flag = item.flag;

                        // Only the wired-setup entry has opensActivity false; unless serverControl
                        // is active, it opens ServerControlDialog, whose result arrives in
                        // netSetCallback.
                        if (!opensActivity) {

                            SuperModuleHomeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ("serverControl".equals(controlMode)) {
                                        Toast.makeText(context, "拨测中，不接收其它指令", Toast.LENGTH_LONG).show();

                                    } else {
                                        new ServerControlDialog(context, vtRequestCode, netSetCallback);
                                    }
                                }
                            });
                        } else {
                            // Order matters: flag 7 is tested first so its screen opens even with
                            // no network, and flag 9 comes before the generic rule. For example,
                            // netConfigured false and isApConnected true give flag 1.
                            if (requiresNetSet && flag == 7) {
                                if (!netConfigured && !ScanApActivity.isApConnected) {
                                    flag = 0;
                                } else {
                                    flag = 1;
                                }
                            } else if (requiresNetSet && flag == 9 && !wiredNetConfigured) { // 9 注册onu用的
                                SuperModuleHomeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "使用该功能前，请先进行有线网络配置", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return; //有线网络没有配置 不能注册
                            } else if (requiresNetSet && !netConfigured && !ScanApActivity.isApConnected) {
                                SuperModuleHomeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, R.string.key_setnet_before_usethefunction, Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            // The extra carries the local flag, which may have been rewritten
                            // above, not the item's own value.
                            Intent intent = new Intent(SuperModuleHomeActivity.this, targetClass);
                            intent.putExtra("flag", flag);
                            // A title equal to this literal starts the screen even under
                            // serverControl; every other title goes through the control-mode check
                            // below.
                            if (item.title.equals("拨测")) {
                                startActivityForResult(intent, requestCode); //直接进入拨测
                                return;                               }
                            // 根据控制模式选择是否可以进入
                            if ("serverControl".equals(controlMode)) {
                                Toast.makeText(context, "拨测中，不接收其它指令", Toast.LENGTH_LONG).show();
                            } else {
                                startActivityForResult(intent, requestCode);   //不是就执行正常的程序

                            }
                        }
                    }
                });
    }

    /**
     * Does nothing once onDestroy has cleared created. Otherwise it shows a progress whose cancel
     * goes to shutdownCallback and starts init; it runs from onCreate and on every showConnected.
     */
    public void initModule() {
        if (created) {
            DialogHelper2.showProgress(context, getString(R.string.key_module_init), shutdownCallback);
            presenter.startModuleInit();
        }
    }


    @Override
    public void showStatus(final int color, final String string) {
        textViewState.setTextColor(color);
        textViewState.setText(string);
        if (!BaseBlueToothPresenter.connected) {
            SuperModuleHomeActivity.netConfigured = false;
            ScanApActivity.isApConnected = false;
        }
    }

    @Override
    public void showResultMessage(int errorCode, String errorMessage) {
        final int errCodef = errorCode;
        final String errMessagef = errorMessage;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (created) {
                    DialogHelper2.dismissProgress();
                    netConfigured = false;
                    secondDialogHelper.showPrompt(errMessagef, errCodef);
                }
            }
        });
    }

    @Override
    public void onModuleDestroyed() {
        Log.v(TAG, "超级模块销毁");
        dialogHelper.hidePromptDialog();
        DialogHelper2.dismissProgress();
        finish();
    }

    @Override
    public void showConnected() {
        initModule();
    }

    @Override
    public void onModuleInitSuccess() {
        Log.v(TAG, " superModleInitSuccess");
        initMenu();
        dialogHelper.hidePromptDialog();
        DialogHelper2.dismissProgress();
        Toast.makeText(context, R.string.key_module_init_success, Toast.LENGTH_SHORT).show();
        MainActivityGrid.setEnabled(true);
    }

    /**
     * Fixed description of one grid entry: the click handler reads every field, while the adapter
     * reads only the icon and title.
     */
    private static class GridItem {
        final int iconRes; //图标
        final String title; //标题
        final Class<?> targetClass; //要跳转的类
        final int requestCode; //请求码
        final boolean opensActivity; // true 跳转另一个Activity false 执行其他动作
        final boolean requiresNetSet;//是否需要先设置网络
        final int flag; //传给目标界面的标志

        public GridItem(int iconRes, String title, Class<?> targetClass, int requestCode, boolean opensActivity, boolean requiresNetSet, int flag) {
            this.iconRes = iconRes;
            this.title = title;
            this.targetClass = targetClass;
            this.requestCode = requestCode;
            this.opensActivity = opensActivity;
            this.requiresNetSet = requiresNetSet;
            this.flag = flag;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.init(context, activity, view);
        presenter.refresh();
        if (requestCode == wifiRequestCode && !ScanApActivity.isApConnected) {
            presenter.resumeTest();
        }
        controlMode = DeviceUtils.getStringPref(context, "moduleWordState", "clientControl");
    }

    @Override
    public void onBackPressed() {
        // Example: a press at time t sets lastBackPressTime; a press at t+1500 opens the exit
        // prompt, while one at t+2500 shows the hint again. The starting value of 0 makes the
        // first press show the hint.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();

        } else {
            // REQUEST_EXIT selects the region-dependent branch in exitDialogListener.onCancel.
            dialogHelper.showPrompt(getString(R.string.key_areyousure_exit), REQUEST_EXIT);
            Log.v(TAG, "onBackPressed");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.key_netanalyze));
        setContentView(R.layout.activity_netanalysegrid);
        ButterKnife.bind(this);
        context = this;
        activity = this;
        created = true;
        view = this;
        initMenu();
        // The presenter is expected to register itself via setPresenter; initModule below
        // needs it set.
        new SuperModulePresenter(this, this, this);
        initModule();
        // The network flags are static, so they are reset here in case a previous instance left
        // them set.
        netConfigured = false;
        ScanApActivity.isApConnected = false;
        // Exit confirm dialog, whose buttons go to exitDialogListener.
        dialogHelper.showConfirmDialog(getString(R.string.key_areyousure_exit), getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null, exitDialogListener);
        // Second dialog, with an empty message and no cancel text; showResultMessage fills it
        // later.
        secondDialogHelper.showConfirmDialog("", getString(R.string.idPrompt), null, getString(R.string.idOk), null, finishDialogListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogHelper.dismissPrompt();
        secondDialogHelper.dismissPrompt();
        DialogHelper2.dismissProgress();
        created = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showError(String message) {
        DialogHelper2.dismissProgress();
        netConfigured = false;
        dialogHelper.showPrompt(message, 115);
    }

    @Override
    public void showDisconnected() {
        netConfigured = false;
        ScanApActivity.isApConnected = false;
        if (!shuttingDown) {
            DialogHelper2.dismissProgress();
        }
        exitRequested = true;
    }

    @Override
    public void onNetSetSuccess() {
        DialogHelper2.dismissProgress();
        netConfigured = true;

        if ("purpleCherry".equals(deviceType)) {
            wiredNetConfigured = true;
        }
        Toast.makeText(context, R.string.key_netsetsuccess, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTestFinished() {
    }

    @Override
    public void onSpeedTestResult(int errorCode, SpeedTestOpenApi.SpeedTestResult testResult) {
    }


    /**
     * Empty until initMenu first reads the stored mode; serverControl blocks most taps.
     */
    private String controlMode = "";
    /**
     * True from onCreate until onDestroy; it guards initModule and showResultMessage.
     */
    private boolean created = false;


    public boolean exitRequested = true; //应用请求退出
    /**
     * Read by shutdownCallback and showDisconnected; this class never sets it back to false.
     */
    public boolean shuttingDown = false; //正在退出


    /**
     * Receives the ServerControlDialog result. It sends the raw config to the presenter, shows a
     * progress whose cancel is ignored, and clears both network flags until onNetSetSuccess sets
     * netConfigured again.
     */
    public SettingsPopupManager.Callback netSetCallback = new SettingsPopupManager.Callback() {
        @Override
        public void onApply(JSONObject params, SuperModuleNetSetOpenApi.BaseNetconfigurate rawConfig) {
            presenter.applyNetConfig(rawConfig);
            DialogHelper2.showProgress(context,getString(R.string.key_settingnet), initCallback);
            netConfigured = false;
            ScanApActivity.isApConnected = false;
        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * onConfirm changes nothing for any prompt type; all the work is in onCancel, keyed on the
     * type passed to showPrompt.
     */
    DialogHelper.DialogCallback exitDialogListener = new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                switch (dialogHelper.promptType) {
                    case REQUEST_FINISH:
                        break;
                    case REQUEST_EXIT:
                        break;
                }
            }

            @Override
            public void onCancel() {
                // Types 0 and 225 shut the module down, 74 and REQUEST_FINISH only close the
                // screen, and REQUEST_EXIT depends on region and mode. Other types, such as 115
                // from showError, do nothing.
                switch (dialogHelper.promptType) {
                    case 0:
                        shuttingDown = true;
                        DialogHelper2.showProgress(getString(R.string.key_shutdowning));
                        shutdown();
                        break;
                    case REQUEST_FINISH:
                        finish();
                        break;
                    case REQUEST_EXIT:
                        // 该地区在服务器控制模式下只关闭界面，不关闭模块
                        if ("3300002".equals(DeviceUtils.getStringPref(context, "region", "999999"))
                                && "serverControl".equals(controlMode)) {
                            finish();
                        } else {
                            shuttingDown = true;
                            DialogHelper2.showProgress(getString(R.string.key_shutdowning));
                            shutdown();
                        }
                        break;
                    case 74:
                        shuttingDown = true;
                        exitRequested = true;
                        finish();
                        break;
                    case 225:
                        shuttingDown = true;
                        exitRequested = true;
                        DialogHelper2.showProgress(getString(R.string.key_shutdowning));
                        shutdown();
                        break;
                }
            }
        };


        /**
         * Works like exitDialogListener, but REQUEST_EXIT always shuts down with no region check,
         * and any unlisted type, such as an error code from showResultMessage, finishes the
         * screen.
         */
        DialogHelper.DialogCallback finishDialogListener = new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                switch (secondDialogHelper.promptType) {
                    case 0:
                        shuttingDown = true;
                        DialogHelper2.showProgress(getString(R.string.key_shutdowning));
                        shutdown();
                        break;
                    case REQUEST_EXIT:
                        shuttingDown = true;
                        DialogHelper2.showProgress(getString(R.string.key_shutdowning));
                        shutdown();
                        break;
                    case 74:
                        shuttingDown = true;
                        exitRequested = true;
                        finish();
                        break;
                    case 225:
                        shuttingDown = true;
                        exitRequested = true;
                        DialogHelper2.showProgress(getString(R.string.key_shutdowning));
                        shutdown();
                        break;
                    case REQUEST_FINISH:
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
            }
        };

        /**
         * Handles cancel for the init and shutdown progress dialogs.
         */
        DialogHelper2.DialogCallback shutdownCallback = new DialogHelper2.DialogCallback() {
            @Override
            public void onCancel() {
                // While shutting down, cancelling the loading dialog is ignored; otherwise it asks
                // to exit.
                if (shuttingDown) {
                    return;
                } else {
                    dialogHelper.showPrompt(getString(R.string.key_areyousure_exit), REQUEST_EXIT);
                }
            }
        };
        /**
         * Cancelling the net-setting progress is ignored.
         */
        DialogHelper2.DialogCallback initCallback = new DialogHelper2.DialogCallback() {
            @Override
            public void onCancel() {

            }
        };
}
