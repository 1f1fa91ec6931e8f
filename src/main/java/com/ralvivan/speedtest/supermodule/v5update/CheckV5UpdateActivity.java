/*
 * Runs a firmware update screen for a Bluetooth module. On start it asks the presenter to check
 * for new firmware and shows the answer in a confirm prompt; if the user goes ahead, it starts the
 * update and walks a step dialog through download, power-off and restart. The presenter reports
 * back on worker threads through onUpdateResult and showDisconnected, and both feed
 * updateProgress, whose updateStep counter picks the next line. checkResultCode, saved from the
 * check, decides whether a successful update ends the flow at once or waits for the device to
 * disconnect.
 */
package com.ralvivan.speedtest.supermodule.v5update;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivan.DialogHelper2;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.DialogHelper;

public class CheckV5UpdateActivity extends AppCompatActivity implements UpdateContract.UpdateResultListener {

    private Context context;
    private Activity activity;
    FirmwareUpdatePresenter presenter;

    /**
     * Shared StepDialog singleton taken in showInitPrompt; it only appears once updateProgress
     * first calls updateStep, which shows it.
     */
    StepDialog progressDialog;

    public DialogHelper promptDialog;
    static final int CLOSE_CODE = 119;
    public int pendingStatus = 0;

    public boolean updateStarted = false;

    /**
     * Position in the update walk: 0 idle or finished, 1 downloading, 2 waiting for power-off, 3
     * waiting for restart. Any updateProgress type other than -1 or 10 advances it by one,
     * whatever the value.
     */
    private int updateStep = 0;

    Handler handler = new Handler();

    StepDialog.StepDialogListener dialogListener = new StepDialog.StepDialogListener() {
        @Override
        public void onDialogConfirm() {
            finish();
        }

        @Override
        public void onDialogCancel() {
        }
    };

    DialogHelper2.DialogCallback versionListener = new DialogHelper2.DialogCallback() {
        @Override
        public void onCancel() {

        }
    };

    /**
     * Must run before presenter.checkFirmware, because onUpdateResult calls
     * promptDialog.showPrompt. Both callbacks compare promptType with the two values
     * onUpdateResult passes to showPrompt: 0 when an update is offered, CLOSE_CODE when there is
     * nothing to do.
     */
    public void showInitPrompt() {
        progressDialog = StepDialog.getInstance(context, dialogListener);
        DialogHelper2.showProgress(context, "查询版本升级", versionListener);
        promptDialog = new DialogHelper(context, activity);
        promptDialog.showConfirmDialog(
                "初始化无须设置提示文字",
                getString(R.string.idPrompt),
                getString(R.string.idCancel),
                getString(R.string.idOk),
                "", new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        if (promptDialog.promptType == 0) {
                            finish();
                        } else if (promptDialog.promptType == CLOSE_CODE) {
                            finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // The first downloading line is shown before the presenter's worker thread
                        // begins the update.
                        if (promptDialog.promptType == 0) {
                            updateStarted = true;
                            updateProgress(1);
                            presenter.startFirmwareUpdate();
                        } else if (promptDialog.promptType == CLOSE_CODE) {
                            finish();
                        }
                    }
                });
    }

    /**
     * Here -1 marks the last line failed and 10 closes both lines as successful; both reset
     * updateStep to 0. For example, accepting calls updateProgress(1) (step 0 to 1, downloading).
     * Success with checkResultCode 2 calls updateProgress(2) (1 to 2, power-off wait). A
     * disconnect calls updateProgress(3) (2 to 3, restart hint), and the delayed updateProgress(4)
     * finishes the walk and resets to 0.
     */
    public void updateProgress(int type) {
        updateStarted = true;
        if (type == -1) {
            updateStep = 0;
            progressDialog.updateStep("固件下载失败", StepDialog.STEP_FAILURE, "", -1);
        } else if (type == 10) {
            //下载固件成功
            updateStep = 0;
            progressDialog.updateStep("固件下载完毕", StepDialog.STEP_SUCCESS, "固件升级成功", StepDialog.STEP_SUCCESS);
        } else {
            if (updateStep == 0) {
                updateStep += 1;
                progressDialog.updateStep("", -1, "正在下载固件...", StepDialog.STEP_START);
            } else if (updateStep == 1) {
                progressDialog.updateStep("固件下载完毕", StepDialog.STEP_SUCCESS, "正在等待设备关机...", StepDialog.STEP_START);
                updateStep++;
            } else if (updateStep == 2) {
                progressDialog.updateStep("检测到设备已关机", StepDialog.STEP_SUCCESS, "请重新开启设备，手机端此时可退出应用", StepDialog.STEP_START);
                updateStep++;
                // If the activity is destroyed before the 4000 ms pass, dismissInstance has
                // already cleared the singleton and updateStep returns without effect.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(4);
                            }
                        });
                    }
                }, 4000);
            } else if (updateStep == 3) {
                updateStep = 0;
                progressDialog.updateStep("请重新开启设备，手机端此时可退出应用", StepDialog.STEP_SUCCESS,
                        "重新开启设备，触发固件升级，升级进度可从设备端查看", StepDialog.STEP_SUCCESS);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_v5_update);
        context = this;
        activity = this;
        presenter = new FirmwareUpdatePresenter(context, activity, this);
        //弹出
        showInitPrompt();
        presenter.checkFirmware();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismissInstance();
        promptDialog.dismissPrompt();
        DialogHelper2.dismissProgress();
    }

    @Override
    public void showStatus(int code, String message) {
    }

    @Override
    public void showConnected() {

    }

    @Override
    public void showDisconnected() {

        // A disconnect while a step is open is read as the device powering off, so the walk
        // advances; once updateStep is back at 0, further disconnects are ignored.
        if (updateStarted && updateStep != 0)
            updateProgress(3);
        if (!updateStarted) {
            DialogHelper2.dismissProgress();
        }
    }

    /**
     * Nonzero code kept from the check: 1 makes a successful update final at once, and any other
     * value waits for the disconnect.
     */
    private int checkResultCode = 0;

    @Override
    public void onUpdateResult(final int type, final int code, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == UpdateContract.FirmwareUpdateOps.TYPE_CHECK) {
                    if (code == -1) {
                        promptDialog.showPrompt("未获取回复", CLOSE_CODE);
                    } else if (code == 0) {
                        promptDialog.showPrompt("检测到固件无须升级", CLOSE_CODE);
                    } else {
                        promptDialog.showPrompt("检测到固件有升级,请确认是否现在升级？", 0);
                        checkResultCode = code;
                    }
                } else if (type == UpdateContract.FirmwareUpdateOps.TYPE_UPDATE) {
                    // With code 1 the device finishes by itself, so success jumps straight to the
                    // completed view.
                    if (checkResultCode == 1) {
                        if (code == UpdateContract.FirmwareUpdateOps.CODE_SUCCESS) {//升级完毕
                            updateProgress(10);
                        } else if (code == UpdateContract.FirmwareUpdateOps.CODE_FAILURE) {//下载失败
                            updateProgress(-1);
                        }
                    } else if (checkResultCode == 2) {
                        // With code 2 or any other code, success only moves from downloading to
                        // the power-off wait; the remaining steps come from showDisconnected.
                        if (code == UpdateContract.FirmwareUpdateOps.CODE_SUCCESS) {//升级完毕
                            updateProgress(2);
                        } else if (code == UpdateContract.FirmwareUpdateOps.CODE_FAILURE) {//下载失败
                            updateProgress(-1);
                        }
                    } else {
                        if (code == UpdateContract.FirmwareUpdateOps.CODE_SUCCESS) {//升级完毕
                            updateProgress(2);
                        } else if (code == UpdateContract.FirmwareUpdateOps.CODE_FAILURE) {//下载失败
                            updateProgress(-1);
                        }
                    }
                }
            }
        });
    }


    @Override
    public <V> LifecycleTransformer<V> bindToLifecycle() {
        return null;
    }

    @Override
    public <V> LifecycleTransformer<V> bindUntilEvent(ActivityEvent arg) {
        return null;
    }

    @Override
    public void setPresenter(UpdateContract.FirmwareUpdateOps ops) {

    }
}
