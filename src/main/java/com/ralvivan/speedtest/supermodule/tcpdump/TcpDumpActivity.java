/*
 * Screen that starts and stops packet capture on the module in one of two modes chosen by radio
 * buttons. The state field mirrors the presenter's IDLE and CAPTURING values. A start click sets
 * it to CAPTURING at once, and showState, called from the presenter's callback on the UI thread,
 * overwrites it and re-enables the controls when it returns to IDLE. Stopping in monitor mode
 * blocks the screen with a progress dialog until that IDLE report arrives. A double back press
 * during a capture stops it and closes the screen only once IDLE is reported.
 */
package com.ralvivan.speedtest.supermodule.tcpdump;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import com.ralvivan.DialogHelper2;
import com.jakewharton.rxbinding2.view.RxView;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.supermodule.apfunction.ScanApActivity;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.GigaMTcpDumpApi;

import java.util.concurrent.TimeUnit;

public class TcpDumpActivity extends BaseDialogActivity implements TcpDumpContracts.TcpDumpView {

    private Context activityContext;
    private Activity activity;
    public Button startButton;
    public Button stopButton;
    private TextView stateText;
    private TcpDumpContracts.TcpDumpActions presenter;

    private LinearLayout selectLayout;
    private RadioGroup monitorGroup;
    private RadioButton monitorRadio;
    private RadioButton disMonitorRadio;
    private TextView stepText;

    private long lastBackPressTime = 0;
    /**
     * Mirrors TcpDumpPresenter.IDLE (0) and CAPTURING (1). It is set here on start and by
     * showState.
     */
    private int state = 0;
    /**
     * Cancelling the stop progress dialog does nothing here; showState closes the dialog.
     */
    private DialogHelper2.DialogCallback progressListener = new DialogHelper2.DialogCallback() {

        @Override
        public void onCancel() {

        }
    };
    /**
     * Set by stopCapture. When true, the next IDLE report closes the screen.
     */
    private boolean finishWhenDone = false;

    public void initViews() {
        stateText = (TextView) findViewById(R.id.textView_state);
        startButton = (Button) findViewById(R.id.startTestButton);
        stopButton = (Button) findViewById(R.id.button_stop);
        monitorRadio = (RadioButton) findViewById(R.id.radioButton_monitor);
        disMonitorRadio = (RadioButton) findViewById(R.id.radioButton_dismonitor);
        stepText = (TextView) findViewById(R.id.textview_currenstep);
        selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
        monitorGroup = (RadioGroup) findViewById(R.id.monitorGroup);
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        // The mode choice is shown only while the moduleApSsid preference is empty or unset.
        if ("".equals(DeviceUtils.getStringPref(activityContext, "moduleApSsid", ""))) {
            selectLayout.setVisibility(View.VISIBLE);
        } else {
            selectLayout.setVisibility(View.GONE);
        }
        // Restores the last mode used. A stored 0, or nothing stored, selects non-monitor mode,
        // and any other value selects monitor; the start handler stores 1 or 0.
        if (DeviceUtils.getIntPref(activityContext, "dumpType", 0) == 0) { //默认为非监探
            disMonitorRadio.setChecked(true);
        } else {
            monitorRadio.setChecked(true);
        }
        //---------单击探测按钮，开始探测
        RxView.clicks(startButton)
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                // throttleFirst lets through at most one click per 1000 ms. Clicks act only while
                // IDLE, so taps during a capture are ignored.
                if (state == TcpDumpPresenter.IDLE) {
                    if (monitorRadio.isChecked()) {
                        // Monitor mode needs an AP connection from the scan screen. Without it
                        // only a toast is shown and state stays IDLE.
                        if (ScanApActivity.isApConnected) {
                            // State and controls change before the module confirms, and the radios
                            // stay locked until showState reports IDLE.
                            state = TcpDumpPresenter.CAPTURING;
                            stepText.setText(R.string.key_prepare_caught);
                            startButton.setEnabled(false);
                            presenter.startCapture(GigaMTcpDumpApi.DumpType.monitor);
                            DeviceUtils.putIntPref(activityContext, "dumpType", 1);
                            disMonitorRadio.setEnabled(false);
                            monitorRadio.setEnabled(false);
                        } else {
                            ToastUtils.showShort("请先连接要嗅探的Ap");
                        }
                    } else if (disMonitorRadio.isChecked()) {
                        state = TcpDumpPresenter.CAPTURING;
                        stepText.setText(R.string.key_prepare_caught);
                        startButton.setEnabled(false);
                        presenter.startCapture(GigaMTcpDumpApi.DumpType.disMonitor);
                        DeviceUtils.putIntPref(activityContext, "dumpType", 0);
                        disMonitorRadio.setEnabled(false);
                        monitorRadio.setEnabled(false);
                    }
                    stopButton.setEnabled(true);
                }
            }
        });
        RxView.clicks(stopButton)
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                stopCapture(false);
            }
        });
    }

    @Override
    public void showStatus(int level, String status) {

    }

    @Override
    public void showDisconnected() {
        dialogHelper.showMessage(getString(R.string.key_blue_conn_error_msg));
    }

    @Override
    public void showConnected() {

    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first calls stopCapture(true), which stops any
        // capture and then closes the screen. A later press only shows the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            //后台执行关闭操作，同时退出主界面
            stopCapture(true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.tcpdumplayout);
        // Assigned before initViews, which reads preferences through it.
        activityContext = this;
        // The constructor passes itself back through setPresenter, so presenter is usable on the
        // next line.
        new TcpDumpPresenter(this, this, this);
        presenter.initCapture();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setPresenter(TcpDumpContracts.TcpDumpActions presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showState(final String str, final int state) {

        // Called on the UI thread from the presenter's callback runnable.
        stepText.setText(str);
        this.state = state;
        // On IDLE the radios and start are re-enabled and stop is disabled. The progress dialog,
        // shown only for monitor-mode stops, is dismissed, and a pending exit from the back press
        // finishes the screen.
        if (this.state == 0) {
            disMonitorRadio.setEnabled(true);
            monitorRadio.setEnabled(true);
            stopButton.setEnabled(false);
            startButton.setEnabled(true);
            if (monitorRadio.isChecked()) {
                DialogHelper2.dismissProgress();
            }
            if (finishWhenDone) {
                finish();
            }
        }
    }

    /**
     * 停止抓包；finish 为 true 时停止后关闭界面
     */
    private void stopCapture(boolean finish) {
        // Stored before the state check, so an exit request waits for the IDLE report while a
        // capture is running.
        finishWhenDone = finish;
        if (state == TcpDumpPresenter.CAPTURING) {
            stepText.setText(R.string.key_stopping_caught);
            // Monitor mode shows a progress dialog that showState dismisses on IDLE. The other
            // mode swaps the buttons at once without waiting for the module.
            if (monitorRadio.isChecked()) {
                DialogHelper2.showProgress(activityContext, "正在关闭嗅探功能...", progressListener);
                presenter.stopCapture();
            } else {
                stopButton.setEnabled(false);
                presenter.stopCapture();
                startButton.setEnabled(true);
            }
        } else {
            // No capture is running, so an exit request finishes at once.
            if (finish) {
                finish();
            }
        }
    }
}
