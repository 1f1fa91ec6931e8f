/*
 * Runs a speed test screen for a module reached over Bluetooth. The activity shows a network
 * settings popup, hands the chosen JSON settings to a presenter and draws the progress and results
 * the presenter reports back. Settings from the popup go straight to parseNetConfig for test types
 * 102, 17 and 16. For other types they are first sent with applyNetConfig and parsed once
 * onNetSetSuccess arrives. Result callbacks are posted to the UI thread and feed StatusPanel, an
 * inner class that fills up to four step rows in order, tracked by the shared currentStep field,
 * and enables or disables the set, start and stop buttons. Prompt and progress dialogs route their
 * answers to testEventCallback and dialogCallback, which branch on the prompt type to finish the
 * activity, upload results or ask to exit; a double back press starts an exit through the
 * presenter.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.DialogHelper2;
import com.ralvivan.Logger;
import com.ralvivan.ResultFormatter;
import com.ralvivan.ServerConfig;
import com.ralvivan.SettingsPopupManager;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.speedtest.utils.DialogHelper;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import org.json.JSONObject;

/**
 * View side of SuperModuleHomeContract: the presenter reports connection, network-setting,
 * progress and result codes through the overridden callbacks, and the activity answers by calling
 * testController (parseNetConfig, applyNetConfig, refreshDevice). Several callbacks wrap their
 * work in runOnUiThread, so they may be called from a thread other than the UI thread.
 */
public class BTBlueBallActivity extends BaseDialogActivity implements SuperModuleHomeContract.SuperModuleHomeView {

    /**
     * 0x45 is 69, the same number showResultMessage passes as prompt type for upgrade results 0
     * and 1, so both reach the same branch of testEventCallback.onCancel whenever
     * dialogHelper.promptType holds that number.
     */
    public static final int EXIT_REQUEST_CODE = 0x45;
    public static String logTag = "BlueActivity";
    /**
     * Assigned only in setPresenter; every click handler and callback that uses it relies on
     * setPresenter having been called first.
     */
    private SuperModuleHomeContract.SuperModuleHomePresenter testController;
    /**
     * Built in initStatusPanel, after ButterKnife binding, because its constructor reads and
     * changes the bound views.
     */
    private StatusPanel statusPanel;
    /**
     * Settings last applied through netSetListener; null until then. The start button,
     * onNetSetSuccess and result code 114 all hand this object to parseNetConfig.
     */
    private JSONObject netConfigJson;

    @BindView(R.id.startTestButton)
    Button startTestButton;
    @BindView(R.id.setParamButton)
    Button setParamButton;
    @BindView(R.id.stopTestButton)
    Button stopTestButton;
    /**
     * Static, so one value is shared across instances; read from the "flag" intent extra in
     * onCreate (0 when missing), forced to 17 for region 510000, and passed to each settings
     * popup.
     */
    public static int testType;

    @BindView(R.id.progress1)
    ProgressBar progress1;
    @BindView(R.id.progress2)
    ProgressBar progress2;
    @BindView(R.id.progress3)
    ProgressBar progress3;
    @BindView(R.id.progress4)
    ProgressBar progress4;
    @BindView(R.id.progressTop)
    ProgressBar progressTop;
    @BindView(R.id.textView1)
    TextView textView1;
    @BindView(R.id.textView2)
    TextView textView2;
    @BindView(R.id.textView3)
    TextView textView3;
    @BindView(R.id.textView4)
    TextView textView4;
    @BindView(R.id.imageView11)
    ImageView imageView11;
    @BindView(R.id.imageView12)
    ImageView imageView12;
    @BindView(R.id.imageView21)
    ImageView imageView21;
    @BindView(R.id.imageView22)
    ImageView imageView22;
    @BindView(R.id.imageView31)
    ImageView imageView31;
    @BindView(R.id.imageView32)
    ImageView imageView32;
    @BindView(R.id.imageView41)
    ImageView imageView41;
    @BindView(R.id.imageView42)
    ImageView imageView42;
    @BindView(R.id.step1)
    LinearLayout step1;
    @BindView(R.id.step2)
    LinearLayout step2;
    @BindView(R.id.step3)
    LinearLayout step3;
    @BindView(R.id.step4)
    LinearLayout step4;
    @BindView(R.id.textViewSX)
    TextView textViewLeftTip;
    @BindView(R.id.textViewXX)
    TextView textViewRightTip;
    @BindView(R.id.textViewDW)
    TextView textViewUnit;
    @BindView(R.id.textViewPrompt)
    TextView textViewPrompt;
    @BindView(R.id.textViewSpeed)
    TextView textViewSpeed;
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always take the toast branch.
     */
    private long lastBackPressTime = 0L;
    @BindView(R.id.textView_state)
    TextView textViewState;
    @BindView(R.id.layout_state)
    LinearLayout layoutState;
    /**
     * Latest text built by ResultFormatter.formatSpeed: shown as the live speed on progress
     * updates, as the final prompt on encodes 1 and 10, and as the failed step label for any other
     * encode.
     */
    public String speedSummary = "";
    public final int initialState = 8;
    /**
     * Replaced in initStatusPanel by the "whichUnit" preference; passed to formatSpeed and shown
     * beside the speed value.
     */
    public String speedUnit = "Mbps";
    public boolean showUnit = true;
    public boolean canExit = false;
    public int testRound = 0;
    public boolean isTesting = false;
    /**
     * 1-based index of the step row the status panel writes to next; resetView sets it to 1 and a
     * FINISHED state in rows 1 to 3 moves it on by one, so it never goes past 4.
     */
    public int currentStep = 1;
    /**
     * Number of progress updates (encode 0) received per direction; both counters return to 0 when
     * a result code other than 0, 1 or 10 arrives.
     */
    public int uploadCount = 0;
    public int downloadCount = 0;
    public final int netSetCode = 0xE7;
    /**
     * Read from the "deviceaddress" preference in onCreate, empty when unset.
     */
    public String deviceAddress = null;
    /**
     * Mirror of the start button's enabled state, written on the UI thread inside
     * setButtonsEnabled.
     */
    public boolean startButtonEnabled = true;
    @BindView(R.id.netLayerTestButton)
    Button netLayerTestButton;
    /**
     * Set by the second back press; a later result that lands in the failure branch of
     * onSpeedTestResult then finishes the activity instead of leaving the failed state on screen.
     */
    private boolean exitPending = false;
    /**
     * Receives the settings chosen in the parameter popup; cancel does nothing, so the earlier
     * netConfigJson stays in force.
     */
    public SettingsPopupManager.Callback netSetListener = new SettingsPopupManager.Callback() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onApply(final JSONObject config, SuperModuleNetSetOpenApi.BaseNetconfigurate netconfigurate) {
            // For these three test types the config goes straight to parseNetConfig and the
            // testing dialog opens only when it returns true. Every other type first sends the
            // network configuration, stores the JSON and waits for onNetSetSuccess to start the
            // test.
            if (testType == 102 || testType == 17 || testType == 16) {
                statusPanel.setButtonsEnabled(true, true, false);
                // Stored before parsing so the start button and result code 114 can reuse the same
                // settings later.
                BTBlueBallActivity.this.netConfigJson = config;
                if (testController.parseNetConfig(config)) {
                    DialogHelper2.showProgress(context, getString(R.string.key_testing), dialogCallback);
                }
            } else {
                testController.applyNetConfig(netconfigurate);
                // onNetSetSuccess reads this field once the module confirms the network setting;
                // without this assignment the test would start from the previous config.
                BTBlueBallActivity.this.netConfigJson = config;
                DialogHelper2.showProgress(context, getString(R.string.key_settingnet), dialogCallback);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_blueballspeettest);// 选择用于本Activity的布局文件
        // Created with this activity for all three arguments and not kept here; testController is
        // filled only when setPresenter is called.
        new SuperModulePresenter(this, this, this);
        // Binding must follow setContentView so the @BindView fields find this layout's views, and
        // must precede initStatusPanel, whose constructor uses them.
        ButterKnife.bind(this);
        if (getIntent() != null) {
            testType = getIntent().getIntExtra("flag", 0);
        }

        // initStatusPanel reads the stored region, so the region override after it sees this
        // module's region; it runs after the intent flag is read, so region 510000 always forces
        // test type 17 whatever the caller passed.
        initStatusPanel();
        if (ResultFormatter.regionCode == 510000) { //如果为四川版
            testType = 17;
        }
        // The settings popup opens at once, with the test type as it stands after the region
        // override.
        SettingsPopupManager.showSettingsPopup(context, testType, netSetListener);
        // Empty string when the preference is missing.
        deviceAddress = DeviceUtils.getStringPref(context, "deviceaddress", "");
        // Startup confirmation prompt; its confirm and cancel answers are handled by
        // testEventCallback.
        dialogHelper.showConfirmDialog("", getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null, testEventCallback);
    }

    /**
     * 初始化测试页面状态
     */
    public void initStatusPanel() {
        // Read before the panel is built so showSpeed can label values in the stored unit;
        // defaults to "Mbps".
        speedUnit = DeviceUtils.getStringPref(context, "whichUnit", "Mbps");
        statusPanel = new StatusPanel();
        // Set and start enabled, stop disabled: the idle state, the same triple used after each
        // run ends.
        statusPanel.setButtonsEnabled(true, true, false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Checks the stored region string with endsWith, defaulting to "999999", while
        // onOptionsItemSelected checks the numeric ResultFormatter.regionCode. Returning true lets
        // the menu show even when nothing was inflated.
        String mregion = DeviceUtils.getStringPref(context, "region", "999999");
        if (mregion.endsWith("510000")) {
            getMenuInflater().inflate(R.menu.sichuanspeedtestmenu, menu);//初始化菜单视图
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_serviceset) { //四川版服务器设置
            // Second gate on the parsed region code, so server settings open only for 510000 even
            // if the item is present.
            if (ResultFormatter.regionCode == 510000) {
                ServerConfig.showServerSettings(context);
            }
        }
        // Super is called for every item, so the base class still sees all selections.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 物理按键点击事件
     */
    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. At t=0, after a quiet period, a toast shows and the
        // time is stored. A second press at t=1500 gives 1500, not over 2000, so it takes the exit
        // path; a press at t=2500 only shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Exit does not finish here: it refreshes the device, sets exitPending and opens a
            // progress dialog whose cancel goes to dialogCallback. The activity finishes when a
            // failure result arrives while the flag is set.
            testController.refreshDevice();
            exitPending = true;
            DialogHelper2.showProgress(context, getString(R.string.key_exitting), dialogCallback);
            Log.v(logTag, "onBackPressed");
        }
    }


    /********************************以下是MVP回调**********************************/
    @Override
    public void showConnected() {

    }

    @Override
    public void showDisconnected() {
        // All three buttons follow the shared connected flag of BaseBlueToothPresenter, so a
        // dropped link disables set, start and stop together. The button change is posted to the
        // UI thread, but the two dialog calls below run on the calling thread.
        statusPanel.setButtonsEnabled(BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected);
        DialogHelper2.dismissProgress();
        dialogHelper.showPrompt(getString(R.string.key_blue_conn_error_msg));

    }

    @Override
    public void onModuleInitSuccess() {

    }

    @Override
    public void onModuleDestroyed() {

    }

    @Override
    public void onNetSetSuccess() {
        DialogHelper2.dismissProgress();
        Toast.makeText(this.context, getString(R.string.key_netsetsuccess), Toast.LENGTH_SHORT).show();
        // Completes the two-stage path from netSetListener: the JSON stored there is parsed now,
        // and the testing dialog opens only when parseNetConfig returns true.
        if (testController.parseNetConfig(this.netConfigJson)) {//网络设置成功开启测速
            DialogHelper2.showProgress(context, getString(R.string.key_testing), dialogCallback);
        }
    }

    @Override
    public void onTestFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // resetView puts currentStep back to 1, so the FINISHED call marks row 1 and moves
                // currentStep to 2. showTestingState then replaces the speed text that showStep1
                // wrote.
                statusPanel.resetView();
                statusPanel.showStepState(getString(R.string.key_netsetsuccess), StatusPanel.STATE_FINISHED);
                statusPanel.showTestingState();
            }
        });
    }

    @Override
    public void showError(String error_msg) {
        DialogHelper2.dismissProgress();//需要关闭提示窗口
        // Prompt type 115 has no case in testEventCallback.onCancel, so cancelling this prompt
        // triggers nothing there.
        dialogHelper.showPrompt(error_msg, 115);
    }

    @Override
    public void setPresenter(SuperModuleHomeContract.SuperModuleHomePresenter presenter) {

        testController = presenter;
    }

    @Override
    public void showResultMessage(int encode, final String individual_success) {//结果信息
        // Branches on a result code from the presenter; codes not listed are ignored, and each
        // listed branch posts its work to the UI thread.
        switch (encode) {
            case 17: //升级信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();
                        // Integer.parseInt throws NumberFormatException when the text is not a
                        // whole number; values outside 0 to 5 leave info empty.
                        int find = Integer.parseInt(individual_success);
                        String info = "";
                        if (find == 0) {
                            info = getString(R.string.key_noneed_upgrade);
                        } else if (find == 1) {
                            info = getString(R.string.key_updatesuccess);
                        } else if (find == 2) {
                            info = getString(R.string.key_connectserverfail);
                        } else if (find == 3) {
                            info = getString(R.string.key_servernotreply);
                        } else if (find == 4) {
                            info = getString(R.string.key_downloadfileerr);
                        } else if (find == 5) {
                            info = getString(R.string.key_serverreplyerr);
                        }
                        // Prompt type 69 for results up to 1 and 33 for results of 2 and above.
                        // For example, "4" shows the download error with type 33, and "0" shows
                        // no-upgrade-needed with type 69.
                        int statusCode = 69;
                        if (find > 1) {
                            statusCode = 33;
                        }
                        dialogHelper.showPrompt(info, statusCode);
                    }
                });
                break;
            case 0xE1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();
                        dialogHelper.showPrompt(getString(R.string.key_modeerr_restart), 0xE1);
                    }
                });
                break;
            case 0xE2://协议不对
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other branches, this one leaves any open progress dialog in
                        // place and reuses prompt type 0xE1, so its cancel takes the same 0xE1
                        // branch in testEventCallback.onCancel, which dismisses progress and
                        // finishes.
                        dialogHelper.showPrompt(getString(R.string.key_protocolNotMatch), 0xE1);
                    }
                });
                break;
            case 115:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();//需要关闭提示窗口
                        dialogHelper.showPrompt(individual_success, 115);
                    }
                });
                break;
            case 5:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();//需要关闭提示窗口
                        // Codes 5 and 115 are handled the same way: the presenter's own text is
                        // shown with prompt type 115.
                        dialogHelper.showPrompt(individual_success, 115);
                    }
                });
                break;
            case 114:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();//需要关闭提示窗口
                        statusPanel.setButtonsEnabled(true, true, false);
                        // Restarts from the stored settings without checking parseNetConfig's
                        // result and without opening the testing dialog, unlike the start button.
                        testController.parseNetConfig(netConfigJson);
                    }
                });
                break;
            case 0xE3://阿甘分析参数错误
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();//需要关闭提示窗口
                        // Marks the current step failed with the label "err"; at 3 characters it
                        // stays as is in the big speed text instead of becoming "Error".
                        statusPanel.showStepState("err", StatusPanel.STATE_FAILED);
                        statusPanel.setButtonsEnabled(true, true, false);
                        dialogHelper.showPrompt(getString(R.string.key_agencyAnalyseParamErr) + individual_success, 0xE3);
                    }
                });
                break;
        }
    }


    @Override
    public void onSpeedTestResult(final int encode, final SpeedTestOpenApi.SpeedTestResult result) {
        Logger.e(logTag, "收到测速结果" + encode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only an exact empty string counts as no result; because the test is written as
                // "".equals(...), a null speedResult goes to the first branch.
                if (!"".equals(result.speedResult)) {
                    // The shared formatter is updated first so that getDirection and the tip
                    // getters below read this result.
                    ResultFormatter.formatter.update(result);
                    speedSummary = ResultFormatter.formatter.formatSpeed(encode, result, speedUnit);
                    String leftTips = "";
                    String rightTips = "";
                    switch (encode) {
                        // Encodes 1 and 10 end a run; both the final prompt type and the summary
                        // text come from this encode.
                        case 10:
                        case 1://测速结束
                            Log.v(logTag, "测速结束");
                            DialogHelper2.dismissProgress();
                            leftTips = ResultFormatter.formatter.getLeftTip(encode, result);
                            rightTips = ResultFormatter.formatter.getRightTip(encode, result);

                            // Falls back to the download label when no progress update set a
                            // direction.
                            if ("".equals(directionLabel)) {
                                directionLabel = getString(R.string.key_down);
                            }
                            // Two FINISHED calls in a row. Starting from currentStep 1, the first
                            // marks row 1 with the label plus "test over" and moves to 2. The
                            // second marks row 2 with plain "test over" and moves to 3, so the big
                            // speed text ends with the second label.
                            statusPanel.showStepState(directionLabel + getString(R.string.key_testover), StatusPanel.STATE_FINISHED);

                            //显示结果
                            statusPanel.showStepState(getString(R.string.key_testover), StatusPanel.STATE_FINISHED);
                            statusPanel.showSpeedTips(leftTips, rightTips);
                            Log.d(logTag, speedSummary);
                            statusPanel.setButtonsEnabled(true, true, false);
                            // Prompt type is the encode, 1 or 10, and neither has a case in
                            // testEventCallback.
                            dialogHelper.showPrompt(speedSummary, encode);
                            break;
                        // Progress update during a run: stop becomes the only enabled button. A
                        // direction of 1, 2 or anything else decides which label and counter
                        // change.
                        case 0:
                            DialogHelper2.dismissProgress();
                            statusPanel.setButtonsEnabled(false, false, true);
                            if (ResultFormatter.formatter.getDirection() == 1) {
                                //是下行
                                directionLabel = getString(R.string.key_down);
                                statusPanel.showStepState(directionLabel + getString(R.string.key_speedtest_testing), StatusPanel.STATE_RUNNING);
                                statusPanel.showSpeed(speedSummary);
                                leftTips = ResultFormatter.formatter.getLeftTip(encode, result);
                                rightTips = ResultFormatter.formatter.getRightTip(encode, result);
                                //显示结果
                                statusPanel.showSpeedTips(leftTips, rightTips);
                                downloadCount = downloadCount + 1;
                            } else if (ResultFormatter.formatter.getDirection() == 2) {//判断测试结果方向
                                //是上行
                                if (currentStep == 2) {//第一个步骤等于2，说明第一个步骤是下行
                                    statusPanel.showStepState(directionLabel + getString(R.string.key_testover), StatusPanel.STATE_FINISHED);
                                }
                                directionLabel = getString(R.string.key_up);
                                statusPanel.showStepState(directionLabel + getString(R.string.key_speedtest_testing), StatusPanel.STATE_RUNNING);
                                statusPanel.showSpeed(speedSummary);
                                leftTips = ResultFormatter.formatter.getLeftTip(encode, result);
                                rightTips = ResultFormatter.formatter.getRightTip(encode, result);
                                //显示结果
                                statusPanel.showSpeedTips(leftTips, rightTips);
                                uploadCount = uploadCount + 1;
                            } else {
                                //不明确上下行，按照下行刷新UI
                                directionLabel = getString(R.string.key_down);
                                statusPanel.showStepState(directionLabel + getString(R.string.key_speedtest_testing), StatusPanel.STATE_RUNNING);
                                statusPanel.showSpeed(speedSummary);
                                leftTips = ResultFormatter.formatter.getLeftTip(encode, result);
                                rightTips = ResultFormatter.formatter.getRightTip(encode, result);
                                //显示结果
                                statusPanel.showSpeedTips(leftTips, rightTips);
                                downloadCount = downloadCount + 1;
                            }
                            break;
                        // Any other encode is treated as a failure: the summary becomes the failed
                        // label of the current step, controls return to idle and both counters
                        // clear.
                        default:
                            DialogHelper2.dismissProgress();
                            statusPanel.showStepState(speedSummary, StatusPanel.STATE_FAILED);
                            statusPanel.setButtonsEnabled(true, true, false);
                            uploadCount = 0;
                            downloadCount = 0;
                            // Completes the double-back-press exit started in onBackPressed.
                            if (exitPending) {
                                DialogHelper2.dismissProgress();
                                finish();
                            }
                            break;
                    }
                } else {
                    //result.speedResult为空
                    statusPanel.setButtonsEnabled(true, true, false);
                    DialogHelper2.dismissProgress();
                    Logger.write(logTag, "result.speedResult为空");
                    statusPanel.showStepState(getString(R.string.key_result_abnormal), StatusPanel.STATE_FAILED);
                }
            }
        });
    }

    @Override
    public void showStatus(int encode, String individual_success) {

    }

    /**
     * 测试状态面板
     */
    private class StatusPanel {
        /**
         * States passed to showStepState; any other value matches no case in the row methods and
         * changes nothing.
         */
        public static final int STATE_RUNNING = 1;
        public static final int STATE_FAILED = 2;
        public static final int STATE_FINISHED = 3;

        public StatusPanel() {
            // Listeners are attached before the first reset, which clears the texts, hides all
            // rows and sets currentStep to 1.
            bindButtons();
            resetView();
        }

        /**
         * 绑定对于所有的按钮
         */
        private void bindButtons() {
            // Defaults to "000000" when unset. After updateRegion, the parameter button is hidden
            // for region codes 320000, 440000 and 3200001, leaving only start and stop visible.
            String region = DeviceUtils.getStringPref(context, "region", "000000");
            ResultFormatter.updateRegion(context, region);
            if (ResultFormatter.regionCode == 320000 || ResultFormatter.regionCode == 440000||ResultFormatter.regionCode==3200001) {
                setParamButton.setVisibility(View.GONE);
            }
            startTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int k = v.getId();
                    Log.e(logTag, "点击KEY" + k);
                    // Each handler passes its view id to debounceClick and does nothing when it
                    // returns false.
                    if (DeviceUtils.debounceClick(k)) {
                        Log.d(logTag, "startTestButton down");
                        // Uses the last applied settings, which are still null if none were
                        // applied yet; the testing dialog opens only when parseNetConfig returns
                        // true.
                        if (testController.parseNetConfig(netConfigJson)) {
                            DialogHelper2.showProgress(context, getString(R.string.key_testing), dialogCallback);
                        }
                    }
                }
            });

            setParamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int k = v.getId();
                    Log.e(logTag, "点击KEY" + k);
                    if (DeviceUtils.debounceClick(k)) {
                        dialogHelper.hidePromptDialog();
                        SettingsPopupManager.showSettingsPopup(context, testType, netSetListener);//显示参数设置
                    }
                }
            });
            stopTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int k = v.getId();
                    if (DeviceUtils.debounceClick(k)) {
                        Log.d(logTag, "stopTextButton down");
                        // Stop asks the presenter to refresh the device and returns the buttons to
                        // idle at once, without waiting for a result callback.
                        testController.refreshDevice();
                        setButtonsEnabled(true, true, false);
                    }
                }
            });
        }

        /**
         * 设置所有的按钮状态
         *
         * @param isSysSetEnabled 系统设置按钮
         * @param isTestEnabled   其他测试按钮
         * @param isStopEnabled   停止按钮
         */

        public void setButtonsEnabled(final boolean isSysSetEnabled, final boolean isTestEnabled, final boolean isStopEnabled) {
            // Posted through runOnUiThread so callers on other threads can use it; on the UI
            // thread it runs at once, elsewhere the change lands later.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startButtonEnabled = isTestEnabled;
                    setParamButton.setEnabled(isSysSetEnabled);
                    startTestButton.setEnabled(isTestEnabled);
                    stopTestButton.setEnabled(isStopEnabled);
                }
            });
        }

        /**
         * Only the row containers are hidden; icons and spinners inside each row keep their last
         * visibility until that row is given a new state.
         */
        public void resetView() {
            textViewUnit.setText("");
            textViewPrompt.setText("");
            textViewLeftTip.setText("");
            textViewRightTip.setText("");
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.GONE);
            step3.setVisibility(View.GONE);
            step4.setVisibility(View.GONE);

            currentStep = 1;
            progressTop.setVisibility(View.INVISIBLE);
            textViewSpeed.setText(R.string.key_gigatest);

        }

        public void showShutdownState() {
            resetView();
            progressTop.setVisibility(View.VISIBLE);
            textViewSpeed.setText(getString(R.string.key_shutdowning));
        }

        public void showSetNetState() {
            textViewSpeed.setText(R.string.key_setNet);
            textViewUnit.setText("");
            textViewPrompt.setText("");
        }

        public void showInitState() {
            resetView();
            progressTop.setVisibility(View.VISIBLE);
            textViewSpeed.setText(R.string.key_initialize);
        }

        public void showTestingState() {
            textViewSpeed.setText(R.string.key_testing);
            textViewUnit.setText("");
            textViewPrompt.setText("");
            progressTop.setVisibility(View.VISIBLE);
        }

        /**
         * Unlike the step methods, a live speed hides the top spinner and labels the value as the
         * current speed.
         */
        public void showSpeedWithUnit(String value, String unit) {
            textViewSpeed.setText(value);
            progressTop.setVisibility(View.INVISIBLE);
            textViewUnit.setText(unit);
            textViewPrompt.setText(R.string.key_current_speet);
        }

        public void showSpeed(String value) {
            // The unit shown is the stored whichUnit preference that the speed was formatted in.
            showSpeedWithUnit(value, speedUnit);
        }

        public void showSpeedTips(String lefttips, String righttips) {
            // tips
            textViewRightTip.setText(righttips);
            textViewLeftTip.setText(lefttips);
        }

        /**
         * Writes to the row given by currentStep; a value outside 1 to 4 changes nothing. Row 4
         * never advances, so later calls keep rewriting row 4.
         */
        public void showStepState(String value, int state) {
            if (currentStep == 1) {
                step1.setVisibility(View.VISIBLE);
                showStep1(value, state);
            } else if (currentStep == 2) {
                step2.setVisibility(View.VISIBLE);
                showStep2(value, state);
            } else if (currentStep == 3) {
                step3.setVisibility(View.VISIBLE);
                showStep3(value, state);
            } else if (currentStep == 4) {
                step4.setVisibility(View.VISIBLE);
                showStep4(value, state);
            }
        }

        private void showStep1(String value, int state) {
            switch (state) {
                case STATE_FAILED:
                    // Row 1 removes the top spinner with GONE, which, unlike the INVISIBLE used by
                    // rows 2 to 4, frees its layout space.
                    progressTop.setVisibility(View.GONE);
                    progress1.setVisibility(View.GONE);
                    imageView12.setVisibility(View.VISIBLE);
                    imageView11.setVisibility(View.GONE);
                    textView1.setText(value);
                    textViewSpeed.setText(value);
                    // Long failure texts appear as "Error" in the big speed display while the row
                    // keeps the full text. For example, "err" (3 characters) shows as is, but a
                    // 5-character label becomes "Error".
                    if(value.length()>4) {
                        textViewSpeed.setText("Error");
                    }else{
                        textViewSpeed.setText(value);
                    }
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    break;
                case STATE_FINISHED:
                    progress1.setVisibility(View.GONE);
                    imageView12.setVisibility(View.GONE);
                    imageView11.setVisibility(View.VISIBLE);
                    textView1.setText(value);
                    textViewSpeed.setText(value);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    progressTop.setVisibility(View.INVISIBLE);
                    // Advancing here lets the next showStepState write into row 2.
                    currentStep = 2;
                    break;
                // Running in row 1 leaves the big speed text unchanged and only resets its colour
                // to white.
                case STATE_RUNNING:
                    progressTop.setVisibility(View.VISIBLE);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    step1.setVisibility(View.VISIBLE);
                    progress1.setVisibility(View.VISIBLE);
                    imageView12.setVisibility(View.GONE);
                    imageView11.setVisibility(View.GONE);
                    textView1.setText(value);
                    textViewSpeed.setTextColor(BTBlueBallActivity.this.getResources().getColor(R.color.white));
                    break;
            }
        }

        private void showStep2(String value, int state) {
            switch (state) {
                case STATE_FAILED:
                    progress2.setVisibility(View.GONE);
                    imageView22.setVisibility(View.VISIBLE);
                    imageView21.setVisibility(View.GONE);
                    textView2.setText(value);
                    progressTop.setVisibility(View.INVISIBLE);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    textViewSpeed.setText(value);
                    if(value.length()>4) {
                        textViewSpeed.setText("Error");
                    }else{
                        textViewSpeed.setText(value);
                    }
                    break;
                case STATE_FINISHED:
                    progress2.setVisibility(View.GONE);
                    imageView22.setVisibility(View.GONE);
                    imageView21.setVisibility(View.VISIBLE);
                    textView2.setText(value);

                    textViewSpeed.setText(value);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    progressTop.setVisibility(View.INVISIBLE);
                    // Advancing here lets the next showStepState write into row 3.
                    currentStep = 3;
                    break;
                case STATE_RUNNING:
                    step2.setVisibility(View.VISIBLE);
                    progress2.setVisibility(View.VISIBLE);
                    imageView22.setVisibility(View.GONE);
                    imageView21.setVisibility(View.GONE);
                    textView2.setText(value

                    );
                    textViewSpeed.setText(value);
                    textViewSpeed.setTextColor(BTBlueBallActivity.this.getResources().getColor(R.color.white));
                    progressTop.setVisibility(View.VISIBLE);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    break;
            }
        }

        private void showStep3(String value, int state) {
            switch (state) {
                case STATE_FAILED:
                    progress3.setVisibility(View.GONE);
                    imageView32.setVisibility(View.VISIBLE);
                    imageView31.setVisibility(View.GONE);
                    textView3.setText(value);
                    progressTop.setVisibility(View.INVISIBLE);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    textViewSpeed.setText(value);
                    if(value.length()>4) {
                        textViewSpeed.setText("Error");
                    }else{
                        textViewSpeed.setText(value);
                    }
                    break;
                case STATE_FINISHED:
                    progress3.setVisibility(View.GONE);
                    imageView32.setVisibility(View.GONE);
                    imageView31.setVisibility(View.VISIBLE);
                    textView3.setText(value);
                    textViewSpeed.setText(value);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    progressTop.setVisibility(View.INVISIBLE);
                    // Advancing here lets the next showStepState write into row 4.
                    currentStep = 4;
                    break;
                case STATE_RUNNING:
                    progressTop.setVisibility(View.VISIBLE);
                    step3.setVisibility(View.VISIBLE);
                    progress3.setVisibility(View.VISIBLE);
                    imageView32.setVisibility(View.GONE);
                    imageView31.setVisibility(View.GONE);
                    textView3.setText(value);
                    // Row 3 is the only running state that turns the speed text yellow; the other
                    // rows use white.
                    textViewSpeed.setTextColor(BTBlueBallActivity.this.getResources().getColor(R.color.yellow));
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    break;
            }
        }

        private void showStep4(String value, int state) {
            switch (state) {
                case STATE_FAILED:
                    progress4.setVisibility(View.GONE);
                    imageView42.setVisibility(View.VISIBLE);
                    imageView41.setVisibility(View.GONE);
                    textView4.setText(value);
                    progressTop.setVisibility(View.INVISIBLE);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    textViewSpeed.setText(value);
                    if(value.length()>4) {
                        textViewSpeed.setText("Error");
                    }else{
                        textViewSpeed.setText(value);
                    }
                    break;
                // Row 4 is the last row: finishing it leaves currentStep at 4 and restores white
                // speed text.
                case STATE_FINISHED:
                    step4.setVisibility(View.VISIBLE);
                    progress4.setVisibility(View.GONE);
                    imageView42.setVisibility(View.GONE);
                    imageView41.setVisibility(View.VISIBLE);
                    textView4.setText(value);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    progressTop.setVisibility(View.INVISIBLE);
                    textViewSpeed.setText(value);
                    textViewSpeed.setTextColor(BTBlueBallActivity.this.getResources().getColor(R.color.white));
                    break;
                case STATE_RUNNING:
                    progressTop.setVisibility(View.VISIBLE);
                    textViewSpeed.setTextColor(BTBlueBallActivity.this.getResources().getColor(R.color.white));
                    step4.setVisibility(View.VISIBLE);
                    progress4.setVisibility(View.VISIBLE);
                    imageView42.setVisibility(View.GONE);
                    imageView41.setVisibility(View.GONE);
                    textView4.setText(value);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    break;
            }
        }
    }


    /**
     * 升级阿甘，升级过程中提示不能关机
     */
    public void updateAgency() {
        // The upgrade is started before the progress dialog opens; cancelling that dialog only
        // shows a toast and does not stop the upgrade here.
        SpeedTestOpenApi.updateAgency();
        DialogHelper2.showProgress(context, getString(R.string.key_updating), new DialogHelper2.DialogCallback() {
            @Override
            public void onCancel() {
                Toast.makeText(BTBlueBallActivity.this.context, R.string.key_updatecantshutdown, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialog helpers are closed so no prompt or progress dialog is left open after the
        // activity is destroyed.
        dialogHelper.dismissPrompt();
        DialogHelper2.dismissProgress();//程序退出时关闭提示窗口
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Label of the direction of the latest progress update; empty until the first one, and read
     * when a run ends and when upload follows download.
     */
    public String directionLabel = "";

    /**
     * 显示关于对话框
     */
    public void showAboutDialog() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated without a parent because it becomes the dialog's content view.
        View mView = mInflater.inflate(R.layout.dialog_set_meu, null, false);

        TextView region = mView.findViewById(R.id.textView_regionNo);
        TextView speettestVer = mView.findViewById(R.id.textView_speettestVer);
        TextView mac = mView.findViewById(R.id.id_SpeedMoudleMac);
        TextView softwareName = (TextView) mView.findViewById(R.id.idversionname);
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            // Looks up this app's own package to show its version name.
            mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        softwareName.setText(mPackageInfo.versionName);
        // Region name comes from the stored code, defaulting to "000000"; the module version and
        // MAC fall back to "" and "-".
        region.setText(ResultFormatter.getRegionName(DeviceUtils.getStringPref(context, "region", "000000")));
        speettestVer.setText(DeviceUtils.getStringPref(context, "speetSoftVer", ""));
        mac.setText(DeviceUtils.getStringPref(context, "speedmoduleMac", "-"));


        // The OK listener does nothing extra; AlertDialog closes itself when a button is pressed.
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.action_about).setView(
                mView).setPositiveButton(R.string.idOk,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);//设置点击外部输入不取消
        alertDialog.show();
    }


    /********************************以下是DialogCallback**********************************/
    /**
     * 测试-提示框事件
     */
    DialogHelper.DialogCallback testEventCallback = new DialogHelper.DialogCallback() {

        // Confirm acts only on prompt type 195, clearing the formatter's stored protocol version.
        @Override
        public void onConfirm() {
            if (dialogHelper.promptType == 195) {
                ResultFormatter.formatter.protocolVersion = "";
            }
        }

        @Override
        public void onCancel() {
            // Branches on the type held in dialogHelper.promptType. Types with no case here, such
            // as 115, 33, 0xE3, 1 and 10, do nothing on cancel.
            switch (dialogHelper.promptType) {
                case 0:
                    // Types 0 and 0xE2 show a shutdown message before finishing; 8 and 0xE1 finish
                    // without it.
                    DialogHelper2.showProgress(getString(R.string.key_shutdowning));
                    finish();
                    break;
                case 8:
                    finish();
                    break;
                case EXIT_REQUEST_CODE:
                    // The exit question raised by dialogCallback ends here: the device is
                    // refreshed, the exiting text shown and the activity finished.
                    testController.refreshDevice();
                    DialogHelper2.showProgress(getString(R.string.key_exitting));
                    finish();
                    break;
                case 195:
                    //调用阿甘，上报测试记录
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                    break;
                case 0xE1:
                    DialogHelper2.dismissProgress();
                    finish();
                    break;
                case 0xE2:
                    DialogHelper2.showProgress(getString(R.string.key_shutdowning));
                    finish();
                    break;
            }
        }
    };

    /**
     * Cancel handler for every progress dialog opened with this callback. While canExit is false,
     * cancelling asks whether to exit, using prompt type EXIT_REQUEST_CODE, so a cancel on that
     * prompt reaches the exit case in testEventCallback.
     */
    DialogHelper2.DialogCallback dialogCallback = new DialogHelper2.DialogCallback() {
        @Override
        public void onCancel() {
            if (!canExit) {
                dialogHelper.showPrompt(getString(R.string.key_areyousure_exit), EXIT_REQUEST_CODE);
            }
        }
    };
}
