/*
 * Runs a Bluetooth speed-test screen. It drives a presenter held in testController and turns the
 * presenter's callbacks into dialogs, button states and a four-row step list. onCreate builds the
 * presenter, binds the views, starts module initialisation behind a wait dialog, and loads the
 * unit and the StatusPanel. onModuleInitSuccess then opens the settings popup, whose
 * netConfigCallback either applies a network configuration and waits for onNetSetSuccess, or
 * parses the stored config to start a test. Results arrive through onSpeedTestResult and
 * showResultMessage, which post their view work with runOnUiThread. Prompts are opened with a type
 * code that dialogCallback switches on, and lastConfig, currentPhase, currentStep, exiting and
 * finishAfterTest are the state these paths share.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.ralvivan.AppLog;
import com.ralvivan.DialogHelper2;
import com.ralvivan.Logger;
import com.ralvivan.ResultFormatter;
import com.ralvivan.SettingsPopupManager;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.speedtest.utils.DialogHelper;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import org.json.JSONObject;

/*蓝牙测速*/
public class BTBlueBallOnuSpeedActivity extends BaseDialogActivity implements SuperModuleHomeContract.SuperModuleHomeView {
    /////////////控制器/////////////////////
    private SuperModuleHomeContract.SuperModuleHomePresenter testController;
    //////////页面控件///////////
    @BindView(R.id.textViewSpeed)
    TextView textViewSpeed;
    /**
     * Cleared by every step change and by resetView; only showSpeedWithUnit writes a unit into it.
     */
    @BindView(R.id.textViewDW)
    TextView textViewUnit;
    @BindView(R.id.textViewSX)
    TextView textViewLeftTip;
    @BindView(R.id.textViewXX)
    TextView textViewRightTip;
    @BindView(R.id.textViewPrompt)
    TextView textViewPrompt;
    @BindView(R.id.textView_state)
    TextView textViewState;
    /**
     * textView1..4, progress1..4, imageViewN1/N2 and step1..4 form four step rows; StatusPanel's
     * updateStepN drives row N, showing the first image of a row on completion and the second on
     * failure.
     */
    @BindView(R.id.textView1)
    TextView textView1;
    @BindView(R.id.textView2)
    TextView textView2;
    @BindView(R.id.textView3)
    TextView textView3;
    @BindView(R.id.textView4)
    TextView textView4;
    @BindView(R.id.setParamButton)
    Button setParamButton;
    @BindView(R.id.startTestButton)
    Button startTestButton;
    @BindView(R.id.stopTestButton)
    Button stopTestButton;
    @BindView(R.id.netLayerTestButton)
    Button netLayerTestButton;
    /**
     * Top spinner: shown while a step is active or a test is starting, and set INVISIBLE, which
     * keeps its layout space, when a speed or final state is displayed.
     */
    @BindView(R.id.progressTop)
    ProgressBar progressTop;
    @BindView(R.id.progress1)
    ProgressBar progress1;
    @BindView(R.id.progress2)
    ProgressBar progress2;
    @BindView(R.id.progress3)
    ProgressBar progress3;
    @BindView(R.id.progress4)
    ProgressBar progress4;
    @BindView(R.id.layout_state)
    LinearLayout layoutState;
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
    /**
     * log标题
     */
    public static String logTag = "BlueActivity";
    /**
     * Built in loadPreferences during onCreate; every callback that updates the screen goes
     * through it, so they depend on onCreate having reached that call.
     */
    private StatusPanel statusPanel;
    //启动时传入的flag
    public static int sourceFlag = 0;
    //配置信息
    private JSONObject lastConfig;
    //按两次退出
    private long lastBackPressTime = 0;
    //请求码
    public static final int REQUEST_EXIT_CODE = 0x45;
    //测试结果
    public String resultText = "";
    public final int finishCode = 8;
    //单位
    public String unit = "Mbps";
    //退出状态
    public boolean exiting = false;
    /**
     * Row index 1 to 4 that showStep writes to; resetView puts it back to 1 and a completed step N
     * advances it to N+1, stopping at 4.
     */
    public int currentStep = 1;
    /**
     * upCount and downCount count running results per direction in onSpeedTestResult; both go back
     * to 0 when an error phase arrives.
     */
    public int upCount = 0;
    public int downCount = 0;
    /**
     * Read from the "deviceaddress" preference in onCreate, an empty string when none was stored.
     */
    public String deviceAddress = null;
    /**
     * Mirrors the start button's enabled flag; it is written inside the runnable of
     * setButtonsEnabled, so it changes only when that runnable runs on the UI thread.
     */
    public boolean startButtonEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.info("进入ONU测速页面了");
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, since binding looks the annotated views
        // up in it.
        setContentView(R.layout.activity_bt_blueballspeettest);
        // The presenter must exist before initModule, which calls testController.cancelOperation;
        // testController is assigned only in setPresenter.
        new SuperModulePresenter(this, this, this);
        // Binding must come before loadPreferences, whose StatusPanel constructor sets listeners
        // on and changes the bound buttons and text views.
        ButterKnife.bind(this);
        //设备的类型
        if (this.getIntent() != null) {
            // A missing extra gives 0; sourceFlag is static, so the value is shared by all
            // instances and outlives this activity until the next onCreate writes it.
            sourceFlag = this.getIntent().getIntExtra("flag", 0);
        }
        //初始化模块
        initModule();
        //加载信息
        loadPreferences();
        deviceAddress = DeviceUtils.getStringPref(this.context, "deviceaddress", "");
        //提示初始化
        dialogHelper.showConfirmDialog("", getString(R.string.idPrompt),
                getString(R.string.idCancel),
                getString(R.string.idOk),
                null, dialogCallback);
    }

    @Override
    protected void onDestroy() {
        // Both the prompt and the global progress dialog are dismissed so neither stays shown
        // after the activity is destroyed.
        super.onDestroy();
        dialogHelper.dismissPrompt();
        DialogHelper2.dismissProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info("测速页面 onResume");
    }

    /**
     * 加载配置信息
     */
    public void loadPreferences() {
        //加载上传的单位
        unit = DeviceUtils.getStringPref(this.context, "whichUnit", "Mbps");
        // The constructor sets button listeners and resets the step rows, so the views must
        // already be bound.
        statusPanel = new StatusPanel();
        // Idle pattern used across the screen: parameter and start enabled, stop disabled.
        statusPanel.setButtonsEnabled(true, true, false);
    }

    /**
     * 初始化模块
     */
    public void initModule() {
        // Cancelling this wait dialog goes through exitCallback and asks whether to exit; the
        // dialog stays up until onModuleInitSuccess or an error branch calls dismissProgress.
        DialogHelper2.showProgress(context, getString(R.string.key_module_init), exitCallback);
        testController.cancelOperation();
    }

    ////////////页面弹框///////////////////////////////////////////////////////
    public void showAboutDialog() {
        LayoutInflater tInflater = LayoutInflater.from(this);
        // Inflated with no parent, so the dialog's setView supplies the layout; the four text
        // views are filled from the package info and stored preferences.
        View v = tInflater.inflate(R.layout.dialog_set_meu, null, false);
        TextView renew_nowsw_regionNo = v.findViewById(R.id.textView_regionNo);
        TextView renew_nowsw_speetTestVer = v.findViewById(R.id.textView_speettestVer);
        TextView id_SpeedMoudleMac = v.findViewById(R.id.id_SpeedMoudleMac);
        TextView id_version = v.findViewById(R.id.idversionname);
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 asks PackageManager for the basic package info only, which includes
            // versionName.
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        id_version.setText(version);
        // The stored region code, "000000" when absent, is turned into a display name by
        // ResultFormatter.
        renew_nowsw_regionNo.setText(ResultFormatter.getRegionName(DeviceUtils.getStringPref(this.context, "region", "000000")));
        renew_nowsw_speetTestVer.setText(DeviceUtils.getStringPref(this.context, "speetSoftVer", ""));
        id_SpeedMoudleMac.setText(DeviceUtils.getStringPref(this.context, "speedmoduleMac", "-"));
        // An AlertDialog button click dismisses the dialog by itself, so the empty OK listener is
        // enough to close it.
        Dialog d = new AlertDialog.Builder(this).setTitle(R.string.action_about)
                .setView(v).setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        // With outside touches ignored, the dialog closes only by its OK button or the back key.
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /**
     * 运行程序更新
     */
    public void runAgencyUpdate() {
        // The update is started before the wait dialog appears; the dialog closes only when some
        // path calls DialogHelper2.dismissProgress, such as the code 0x11 branch of
        // showResultMessage.
        SpeedTestOpenApi.updateAgency();
        // The wait dialog's cancel only shows a toast, so the user cannot leave while the update
        // runs.
        DialogHelper2.showProgress(context, getString(R.string.key_updating), new DialogHelper2.DialogCallback() {
            @Override
            public void onCancel() {
                Toast.makeText(context, R.string.key_updatecantshutdown, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 设置配置
     */
    public SettingsPopupManager.Callback netConfigCallback = new SettingsPopupManager.Callback() {

        // Called when the settings popup is applied; config is kept in lastConfig for later
        // parsing, while netConfig is what the presenter applies to the network.
        @Override
        public void onApply(JSONObject config, SuperModuleNetSetOpenApi.BaseNetconfigurate netConfig) {
            // With flag 102 the network step is skipped: the config is parsed at once and the
            // testing wait dialog appears only if parseNetConfig returns true.
            if (sourceFlag == 102) {
                statusPanel.setButtonsEnabled(true, true, false);
                lastConfig = config;
                if (testController.parseNetConfig(config)) {
                    DialogHelper2.showProgress(context, getString(R.string.key_testing), exitCallback);
                }
            } else {
                // Other flags first apply the network configuration; the test starts later from
                // onNetSetSuccess or the 0x72 result code, both of which parse lastConfig.
                testController.applyNetConfig(netConfig);
                lastConfig = config;
                // This wait dialog uses netSetCallback, whose onCancel does nothing, so cancelling
                // it does not open the exit prompt as exitCallback would.
                DialogHelper2.showProgress(context, getString(R.string.key_settingnet), netSetCallback);
            }

        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * 设置网络时的等待框回调
     */
    DialogHelper2.DialogCallback netSetCallback = new DialogHelper2.DialogCallback() {
        @Override
        public void onCancel() {

        }
    };

    /**
     * 提示框的按钮回调
     */
    DialogHelper.DialogCallback dialogCallback = new DialogHelper.DialogCallback() {
        // onConfirm and onCancel both branch on dialogHelper.promptType, the type code of the
        // current prompt; types not listed do nothing here.
        @Override
        public void onConfirm() {
            switch (dialogHelper.promptType) {
                // For the exit prompt, confirming only hides it and the screen stays, while
                // onCancel runs the exit path.
                case REQUEST_EXIT_CODE:
                    dialogHelper.hidePromptDialog();
                    break;
                case 0xC3:
                    // Clears the shared protocol version held by ResultFormatter.formatter before
                    // closing the prompt.
                    ResultFormatter.formatter.protocolVersion = "";
                    dialogHelper.hidePromptDialog();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCancel() {
            // Type codes used in this class but missing from both switches, such as 0x73 for
            // errors, 0x21, 0xe3 and the phase values 1 and 10 used for result prompts, get no
            // action from either button here.
            switch (dialogHelper.promptType) {
                case 0:
                    DialogHelper2.showProgress(getString(R.string.key_shutdowning));
                    BTBlueBallOnuSpeedActivity.this.finish();
                    break;
                case 8:
                    BTBlueBallOnuSpeedActivity.this.finish();
                    break;
                case REQUEST_EXIT_CODE:
                    //取消
                    testController.refreshDevice();
                    // Exit does not finish at once: refreshDevice is requested, and
                    // finishAfterTest makes the next error result in onSpeedTestResult finish the
                    // activity behind the exiting wait dialog.
                    finishAfterTest = true;
                    DialogHelper2.showProgress(context, getString(R.string.key_exitting), exitCallback);
                    break;
                // The 0xe1 and 0xe2 result codes both open their prompts with type 0xe1; this
                // cancel closes the wait dialog and finishes the activity.
                case 0xE1:
                    DialogHelper2.dismissProgress();
                    BTBlueBallOnuSpeedActivity.this.finish();
                    break;
                case 0xC3:
                    // Cancel on this prompt uploads the result, while confirm clears the protocol
                    // version.
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                    break;
                case 0xE2:
                    DialogHelper2.showProgress(getString(R.string.key_shutdowning));
                    BTBlueBallOnuSpeedActivity.this.finish();
                    break;
            }


        }
    };


    /**
     * exit 窗口的全局dialog会话框
     */
    DialogHelper2.DialogCallback exitCallback = new DialogHelper2.DialogCallback() {
        // Opens the exit prompt when a wait dialog that uses this callback is cancelled.
        @Override
        public void onCancel() {
            // The same exiting guard as the back key keeps the wait dialog's cancel from opening
            // a second exit prompt.
            if (!exiting) {
                dialogHelper.showPrompt(getString(R.string.key_areyousure_exit), REQUEST_EXIT_CODE);
            }
        }
    };

    /**
     * 解析返回信息
     */
    @Override
    public void showResultMessage(final int code, final String message) {
        // Each branch posts its work with runOnUiThread so the presenter can call this from
        // another thread; unknown codes are ignored.
        switch (code) {
            // Codes 5 and 0x73 act the same: close the wait dialog and show message as a 0x73
            // prompt, which dialogCallback leaves without action.
            case 5:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();
                        dialogHelper.showPrompt(message, 0x73);
                    }
                });
                break;
            // Network setting finished this way: buttons return to the idle pattern and the stored
            // lastConfig is parsed to go on to the test.
            case 0X72:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();
                        statusPanel.setButtonsEnabled(true, true, false);
                        testController.parseNetConfig(lastConfig);
                    }
                });
                break;
            case 0x73:
                //错误信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();
                        dialogHelper.showPrompt(message, 0x73);
                    }
                });
                break;
            case 0x11:
                //模块升级
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();
                        // message must hold a decimal integer; any other text throws
                        // NumberFormatException inside the posted runnable.
                        int messageCode = Integer.parseInt(message);
                        String m = "";
                        // Values 0 to 5 map to a message; any other value leaves m empty, and an
                        // empty prompt is still shown.
                        switch (messageCode) {
                            case 0:
                                m = getString(R.string.key_noneed_upgrade);
                                break;
                            case 1:
                                m = getString(R.string.key_updatesuccess);
                                break;
                            case 2:
                                m = getString(R.string.key_connectserverfail);
                                break;
                            case 3:
                                m = getString(R.string.key_servernotreply);
                                break;
                            case 4:
                                m = getString(R.string.key_downloadfileerr);
                                break;
                            case 5:
                                m = getString(R.string.key_serverreplyerr);
                                break;

                        }

                        int dialogType = 0x21;
                        // Results 0 and 1 get type 69, which equals REQUEST_EXIT_CODE (0x45), so
                        // that prompt matches the exit case of dialogCallback; 2 to 5 get 0x21,
                        // which it does not handle. For example, message "3" gives
                        // key_servernotreply with type 0x21.
                        if (messageCode <= 1) {

                            dialogType = 69;
                        }

                        dialogHelper.showPrompt(m, dialogType);
                    }
                });
                break;
            case 0xe1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();
                        dialogHelper.showPrompt(getString(R.string.key_modeerr_restart), 0xe1);
                    }
                });

                break;
            case 0xe3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper2.dismissProgress();
                        // State 2 is STATE_FAILED, so the current row is marked failed; "err" has
                        // 3 characters, at most 4, so the big display shows "err" rather than
                        // "Error".
                        statusPanel.showStep("err", 2);
                        statusPanel.setButtonsEnabled(true, true, false);
                        BTBlueBallOnuSpeedActivity.this.dialogHelper.showPrompt(BTBlueBallOnuSpeedActivity.this.getString(R.string.key_agencyAnalyseParamErr) + message, 0xe3);
                    }
                });
                break;
            case 0xe2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This prompt reuses type 0xe1, so its cancel button finishes the activity
                        // like the mode-error prompt.
                        dialogHelper.showPrompt(getString(R.string.key_protocolNotMatch), 0xe1);
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public void onModuleInitSuccess() {

        Log.v(logTag, " superModleInitSuccess");
        // Hides the startup prompt and the init wait dialog together.
        dialogHelper.hidePromptDialog();
        DialogHelper2.dismissProgress();
        // With flag 102 no popup is shown here; the settings popup can still be opened with
        // setParamButton.
        if (sourceFlag != 102) {
            SettingsPopupManager.showSettingsPopup(context, sourceFlag, netConfigCallback);
        }
    }


    /**
     * 按两次才关闭
     */
    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // Two presses within 2000 ms open the exit prompt: a press at 10,000 ms shows the toast
        // and stores 10,000; one at 11,500 gives 1,500 and opens the prompt; one at 12,600 instead
        // gives 2,600 and only shows the toast again.
        if (current - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Only the toast branch records lastBackPressTime, so further quick presses keep
            // reopening the prompt until 2000 ms have passed; a true exiting suppresses it.
            if (!exiting) {
                dialogHelper.showPrompt(getString(R.string.key_areyousure_exit), REQUEST_EXIT_CODE);
            }
            Log.v(logTag, "onBackPressed");
        }
    }

    /**
     * 显示状态面板
     */
    private class StatusPanel {
        /**
         * State codes for showStep: ACTIVE shows a row's spinner, FAILED its second image and DONE
         * its first image; other values change nothing but the row's visibility.
         */
        public static final int STATE_ACTIVE = 1;
        public static final int STATE_FAILED = 2;
        public static final int STATE_DONE = 3;

        /**
         * Owns all writes to the speed display and step rows; the constructor wires the buttons
         * and starts from the reset view with currentStep 1.
         */
        public StatusPanel() {
            initButtons();
            resetView();
        }

        private void initButtons() {
            // ResultFormatter.updateRegion stores the region in the shared
            // ResultFormatter.regionCode that the next line checks.
            String region = DeviceUtils.getStringPref(context, "region", "000000");
            ResultFormatter.updateRegion(context, region);
            // For these three region codes the parameter button is hidden, leaving start and stop
            // as the only controls.
            if (ResultFormatter.regionCode == 320000 || ResultFormatter.regionCode == 440000 || ResultFormatter.regionCode == 3200001) {
                setParamButton.setVisibility(View.GONE);
            }
            startTestButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    Log.e(logTag, "点击KEY" + viewId);
                    // debounceClick filters repeated taps on the same view id; the wait dialog
                    // appears only when parseNetConfig accepts lastConfig.
                    if (DeviceUtils.debounceClick(viewId)) {
                        if (testController.parseNetConfig(lastConfig)) {
                            DialogHelper2.showProgress(context, getString(R.string.key_speedtest_testing), exitCallback);
                        }
                    }
                }
            });
            ///设置参数
            setParamButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    Log.e(logTag, "点击KEY" + viewId);
                    if (DeviceUtils.debounceClick(viewId)) {
                        dialogHelper.hidePromptDialog();
                        SettingsPopupManager.showSettingsPopup(context, sourceFlag, netConfigCallback);
                    }
                }
            });
            //停止测试
            stopTestButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only a debounced tap asks the presenter to refresh the device, but every tap
                    // puts the buttons back to idle.
                    if (DeviceUtils.debounceClick(v.getId())) {
                        testController.refreshDevice();
                    }
                    setButtonsEnabled(true, true, false);
                }
            });
        }

        /**
         * Posts through runOnUiThread, which runs at once on the UI thread and queues otherwise,
         * so presenter callbacks on other threads can call it; the flags are in the order param,
         * start, stop.
         */
        public void setButtonsEnabled(final boolean paramEnabled, final boolean startEnabled, final boolean stopEnabled) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    startButtonEnabled = startEnabled;
                    setParamButton.setEnabled(paramEnabled);
                    startTestButton.setEnabled(startEnabled);
                    stopTestButton.setEnabled(stopEnabled);
                }
            });
        }

        /**
         * The left and right tips come from ResultFormatter.formatter's getLeftTip and getRightTip
         * in onSpeedTestResult.
         */
        public void showTipTexts(String leftTip, String rightTip) {
            textViewRightTip.setText(rightTip);
            textViewLeftTip.setText(leftTip);
        }


        public void showSetNetState() {

            textViewSpeed.setText(R.string.key_setNet);
            textViewUnit.setText("");
            textViewPrompt.setText("");
        }

        /**
         * Used by onTestFinished after the first row is marked done, so the title reads as testing
         * with the top spinner running.
         */
        public void showTestingState() {
            textViewSpeed.setText(R.string.key_testing);
            textViewUnit.setText("");
            textViewPrompt.setText("");
            progressTop.setVisibility(View.VISIBLE);
        }

        public void showInitState() {
            // Starts from resetView, so the rows are hidden and currentStep is back to 1 before
            // the spinner and init title appear.
            resetView();
            progressTop.setVisibility(View.VISIBLE);
            textViewSpeed.setText(R.string.key_initialize);

        }

        public void showShutdownState() {
            // Same as the init state, but with the shutdown title.
            resetView();
            progressTop.setVisibility(View.VISIBLE);
            textViewSpeed.setText(getString(R.string.key_shutdowning));
        }

        /**
         * 重置显示
         */
        public void resetView() {
            // Hides the four rows and sets currentStep to 1 so the next showStep writes row 1
            // again; progressTop uses INVISIBLE, keeping its layout space.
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
            textViewSpeed.setText(getString(R.string.key_Glan_title));
        }

        /**
         * Row 4 is the last row: DONE here does not advance currentStep, so later showStep calls
         * keep rewriting row 4.
         */
        private void updateStep4(String text, int state) {
            switch (state) {
                case STATE_ACTIVE:

                    progressTop.setVisibility(View.VISIBLE);
                    textViewSpeed.setTextColor(getResources().getColor(R.color.white));
                    step4.setVisibility(View.VISIBLE);
                    progress4.setVisibility(View.VISIBLE);
                    imageView42.setVisibility(View.GONE);
                    imageView41.setVisibility(View.GONE);
                    textView4.setText(text);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    break;
                case STATE_FAILED:

                    // The failure path does not make step4 visible itself; showStep does that
                    // before calling.
                    progress4.setVisibility(View.GONE);
                    imageView42.setVisibility(View.VISIBLE);
                    imageView41.setVisibility(View.GONE);
                    textView4.setText(text);
                    progressTop.setVisibility(View.INVISIBLE);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    textViewSpeed.setText(text);
                    // The big display keeps only short texts: "err" (3 characters) is shown as is,
                    // while "Timeout" (7) becomes "Error"; textView4 still gets the full text.
                    if (text.length() > 4) {
                        textViewSpeed.setText("Error");
                    } else {
                        textViewSpeed.setText(text);
                    }
                    break;
                case STATE_DONE:
                    step4.setVisibility(View.VISIBLE);
                    progress4.setVisibility(View.GONE);
                    imageView42.setVisibility(View.GONE);
                    imageView41.setVisibility(View.VISIBLE);
                    textView4.setText(text);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    progressTop.setVisibility(View.INVISIBLE);
                    textViewSpeed.setText(text);
                    textViewSpeed.setTextColor(getResources().getColor(R.color.white));
                    break;
                default:
                    break;
            }
        }

        private void updateStep3(String text, int state) {
            switch (state) {
                case STATE_ACTIVE:
                    progressTop.setVisibility(View.VISIBLE);
                    step3.setVisibility(View.VISIBLE);
                    progress3.setVisibility(View.VISIBLE);
                    imageView32.setVisibility(View.GONE);
                    imageView31.setVisibility(View.GONE);
                    textView3.setText(text);
                    // Turns the big text yellow; it stays so until a white-setting branch in
                    // updateStep1, updateStep2 or updateStep4 runs.
                    textViewSpeed.setTextColor(getResources().getColor(R.color.yellow));
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    break;
                case STATE_FAILED:
                    progress3.setVisibility(View.GONE);
                    imageView32.setVisibility(View.VISIBLE);
                    imageView31.setVisibility(View.GONE);
                    textView3.setText(text);
                    progressTop.setVisibility(View.INVISIBLE);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    textViewSpeed.setText(text);
                    // Same 4-character rule for the big display as in row 4.
                    if (text.length() > 4) {
                        textViewSpeed.setText("Error");
                    } else {
                        textViewSpeed.setText(text);
                    }
                    break;
                case STATE_DONE:
                    progress3.setVisibility(View.GONE);
                    imageView32.setVisibility(View.GONE);
                    imageView31.setVisibility(View.VISIBLE);
                    textView3.setText(text);
                    textViewSpeed.setText(text);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    progressTop.setVisibility(View.INVISIBLE);
                    // Completing row 3 moves currentStep to 4, so the next showStep targets row 4.
                    currentStep = 4;
                    break;
                default:
                    break;
            }
        }

        private void updateStep2(String text, int state) {
            switch (state) {
                case STATE_ACTIVE:
                    step2.setVisibility(View.VISIBLE);
                    progress2.setVisibility(View.VISIBLE);
                    imageView22.setVisibility(View.GONE);
                    imageView21.setVisibility(View.GONE);
                    textView2.setText(text);
                    // Unlike the other rows, row 2's active state also writes its text into the
                    // big display.
                    textViewSpeed.setText(text);
                    textViewSpeed.setTextColor(getResources().getColor(R.color.white));
                    progressTop.setVisibility(View.VISIBLE);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    break;
                case STATE_FAILED:
                    progress2.setVisibility(View.GONE);
                    imageView22.setVisibility(View.VISIBLE);
                    imageView21.setVisibility(View.GONE);
                    textView2.setText(text);
                    progressTop.setVisibility(View.INVISIBLE);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    textViewSpeed.setText(text);
                    // Same 4-character rule for the big display.
                    if (text.length() > 4) {
                        textViewSpeed.setText("Error");
                    } else {
                        textViewSpeed.setText(text);
                    }
                    break;
                case STATE_DONE:
                    progress2.setVisibility(View.GONE);
                    imageView22.setVisibility(View.GONE);
                    imageView21.setVisibility(View.VISIBLE);
                    textView2.setText(text);
                    textViewSpeed.setText(text);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    progressTop.setVisibility(View.INVISIBLE);
                    // Completing row 2 moves currentStep to 3.
                    currentStep = 3;
                    break;
                default:
                    break;
            }
        }

        /**
         * 更新测速表格状态
         */
        private void updateStep1(String text, int state) {
            switch (state) {
                case STATE_ACTIVE:
                    progressTop.setVisibility(View.VISIBLE);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    step1.setVisibility(View.VISIBLE);
                    progress1.setVisibility(View.VISIBLE);
                    imageView12.setVisibility(View.GONE);
                    imageView11.setVisibility(View.GONE);
                    textView1.setText(text);
                    textViewSpeed.setTextColor(getResources().getColor(R.color.white));
                    break;
                case STATE_FAILED:
                    // Row 1 failure sets the top spinner GONE, removing its space, where the other
                    // rows use INVISIBLE.
                    progressTop.setVisibility(View.GONE);
                    progress1.setVisibility(View.GONE);
                    imageView12.setVisibility(View.VISIBLE);
                    imageView11.setVisibility(View.GONE);
                    textView1.setText(text);
                    textViewSpeed.setText(text);
                    if (text.length() > 4) {
                        textViewSpeed.setText("Error");
                    } else {
                        textViewSpeed.setText(text);
                    }
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    break;
                case STATE_DONE:
                    progress1.setVisibility(View.GONE);
                    imageView12.setVisibility(View.GONE);
                    imageView11.setVisibility(View.VISIBLE);
                    textView1.setText(text);
                    textViewSpeed.setText(text);
                    textViewUnit.setText("");
                    textViewPrompt.setText("");
                    progressTop.setVisibility(View.INVISIBLE);
                    // Completing row 1 moves currentStep to 2; onTestFinished relies on this so
                    // the first running result lands in row 2.
                    currentStep = 2;
                    break;
                default:
                    break;
            }
        }

        public void showSpeed(String speedText) {
            // Uses the activity's unit field from the "whichUnit" preference, "Mbps" by default.
            showSpeedWithUnit(speedText, unit);
        }

        /**
         * The unit parameter shadows the activity field, so the passed value is what appears.
         */
        public void showSpeedWithUnit(String speedText, String unit) {
            textViewSpeed.setText(speedText);
            progressTop.setVisibility(View.INVISIBLE);
            textViewUnit.setText(unit);
            textViewPrompt.setText(R.string.key_current_speet);

        }

        /**
         * Dispatches on currentStep, so a DONE call both finishes the current row and points the
         * next call at the following row: after resetView, showStep(a, DONE) fills row 1 and sets
         * currentStep to 2, then showStep(b, ACTIVE) starts row 2. ACTIVE and FAILED leave
         * currentStep unchanged, and values outside 1 to 4 do nothing.
         */
        public void showStep(String message, int state) {
            switch (currentStep) {
                case 1:
                    step1.setVisibility(View.VISIBLE);
                    updateStep1(message, state);
                    break;
                case 2:
                    step2.setVisibility(View.VISIBLE);
                    updateStep2(message, state);
                    break;
                case 3:
                    step3.setVisibility(View.VISIBLE);
                    updateStep3(message, state);
                    break;
                case 4:
                    step4.setVisibility(View.VISIBLE);
                    updateStep4(message, state);
                    break;
                default:
                    break;
            }

        }
    }

    /******配置完成,网络测试*****/
    @Override
    public void onNetSetSuccess() {
        // Touches dialogs and shows a Toast without runOnUiThread, so it is written for calls on
        // the UI thread.
        DialogHelper2.dismissProgress();
        Toast.makeText(context, getString(R.string.key_netsetsuccess), Toast.LENGTH_SHORT).show();
        // The test starts from the config stored in onApply; the wait dialog appears only when
        // parseNetConfig returns true.
        if (testController.parseNetConfig(lastConfig)) {
            DialogHelper2.showProgress(context, getString(R.string.key_testing), exitCallback);
        }
    }

    /**
     * 测试完成
     */
    @Override
    public void onTestFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset sets currentStep to 1, then DONE on row 1 moves it to 2, so running
                // results start in row 2.
                statusPanel.resetView();
                statusPanel.showStep(getString(R.string.key_netsetsuccess), StatusPanel.STATE_DONE);
                statusPanel.showTestingState();
            }
        });
    }

    @Override
    public void showDisconnected() {
        // All three buttons take the same value: all enabled while
        // BaseBlueToothPresenter.connected is true, and all disabled once it is false.
        statusPanel.setButtonsEnabled(BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected);
        DialogHelper2.dismissProgress();
        dialogHelper.showMessage(getString(R.string.key_blue_conn_error_msg));
    }

    @Override
    public void showConnected() {
    }

    @Override
    public void showStatus(int statusCode, String opaque) {
    }

    @Override
    public void onModuleDestroyed() {
    }

    @Override
    public void showError(String error) {
        DialogHelper2.dismissProgress();
        // Type 0x73 gets no action from either button in dialogCallback.
        dialogHelper.showPrompt(error, 0x73);
    }

    @Override
    public void setPresenter(SuperModuleHomeContract.SuperModuleHomePresenter presenter) {
        // The only assignment of testController; every use of the presenter depends on it.
        testController = presenter;
    }

    @Override
    public void onSpeedTestResult(final int phase, final SpeedTestOpenApi.SpeedTestResult result) {
        Logger.error(logTag, "收到测速结果" + phase);
        // Results are dropped once exiting is true, before any UI work is posted.
        if (exiting) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty speedResult counts as abnormal: the buttons go idle and the current row
                // is marked failed.
                if (!"".equals(result.speedResult)) {
                    // Formatted once and reused by every branch below, and kept in resultText
                    // after the callback.
                    resultText = ResultFormatter.SpeedResultText.format(phase, result, unit);
                    // Phases 10 and 1 take the completion branch, other non-zero phases the error
                    // branch, and 0 the running branch.
                    if (phase == 10 || phase == 1) {//测试完成
                        Log.v(logTag, getString(R.string.key_testover));
                        DialogHelper2.dismissProgress();
                        String speedResult = ResultFormatter.formatter.getLeftTip(phase, result);  //测试速度
                        String speedUnit = ResultFormatter.formatter.getRightTip(phase, result);//单位
                        // Trace of a usual run: onTestFinished leaves row 1 done and currentStep
                        // at 2; direction-1 updates make row 2 active; the first direction-2
                        // update finishes row 2 and starts row 3; here currentPhase is set to
                        // key_down, the first showStep finishes row 3 with that label plus
                        // key_testover, and the second finishes row 4.
                        currentPhase = getString(R.string.key_down);
                        statusPanel.showStep(currentPhase + BTBlueBallOnuSpeedActivity.this.getString(R.string.key_testover), StatusPanel.STATE_DONE);
                        statusPanel.showStep(getString(R.string.key_testover), StatusPanel.STATE_DONE);
                        statusPanel.showTipTexts(speedResult, speedUnit);
                        Log.d(logTag, resultText);
                        statusPanel.setButtonsEnabled(true, true, false);
                        // The prompt type is the phase itself, 1 or 10, which dialogCallback does
                        // not handle.
                        dialogHelper.showPrompt(resultText, phase);
                    } else if (phase != 0) {//出错
                        DialogHelper2.dismissProgress();
                        statusPanel.showStep(resultText, StatusPanel.STATE_FAILED);
                        statusPanel.setButtonsEnabled(true, true, false);
                        // The counters restart at 0 after an error; finishAfterTest, set by the
                        // exit prompt's cancel, then closes the screen.
                        upCount = 0;
                        downCount = 0;
                        if (finishAfterTest) {
                            DialogHelper2.dismissProgress();
                            finish();
                        }
                    } else {//运行中
                        DialogHelper2.dismissProgress();
                        // While a test is running, only stop is enabled.
                        statusPanel.setButtonsEnabled(false, false, true);
                        // The direction is read from the shared ResultFormatter.formatter, not
                        // from result; direction 1 keeps updating the down row.
                        if (ResultFormatter.formatter.getDirection() == 1) {//下行
                            statusPanel.showSpeed(resultText);
                            currentPhase = getString(R.string.key_down);
                            statusPanel.showStep(currentPhase + BTBlueBallOnuSpeedActivity.this.getString(R.string.key_speedtest_testing), StatusPanel.STATE_ACTIVE);
                            downCount++;
                        } else if (ResultFormatter.formatter.getDirection() == 2) {//上行
                            // currentPhase holds the localised label, so the row switch happens
                            // once: the first direction-2 update finishes the down row and starts
                            // the up row, and later ones only refresh the speed.
                            if (!getString(R.string.key_up).equals(currentPhase)) {
                                statusPanel.showStep(currentPhase + getString(R.string.key_testover), StatusPanel.STATE_DONE);
                                currentPhase = getString(R.string.key_up);
                                statusPanel.showStep(currentPhase + BTBlueBallOnuSpeedActivity.this.getString(R.string.key_speedtest_testing), StatusPanel.STATE_ACTIVE);
                            }
                            statusPanel.showSpeed(resultText);
                            upCount++;
                        } else {
                            // Any other direction is handled as down, and the left and right tips
                            // are refreshed too.
                            currentPhase = getString(R.string.key_down);
                            statusPanel.showStep(currentPhase + BTBlueBallOnuSpeedActivity.this.getString(R.string.key_speedtest_testing), StatusPanel.STATE_ACTIVE);
                            statusPanel.showSpeed(resultText);
                            String speedResult = ResultFormatter.formatter.getLeftTip(phase, result);
                            String speedUnit = ResultFormatter.formatter.getRightTip(phase, result);
                            statusPanel.showTipTexts(speedResult, speedUnit);
                            downCount++;
                        }
                    }
                } else {
                    statusPanel.setButtonsEnabled(true, true, false);
                    DialogHelper2.dismissProgress();
                    Logger.warn(logTag, "result.speedResult为空");
                    statusPanel.showStep(getString(R.string.key_result_abnormal), StatusPanel.STATE_FAILED);
                }
            }
        });
    }

    /**
     * 当前的测速过程
     */
    public String currentPhase = "";
    /**
     * Set when the exit prompt is cancelled; the error branch of onSpeedTestResult reads it to
     * finish the activity.
     */
    private boolean finishAfterTest = false;
}
