/*
 * Runs one speed-test screen as the view side of SuperModuleHomeContract, driving the presenter
 * held in controller and receiving its callbacks. onCreate constructs the presenter, starts module
 * initialisation behind a progress dialog, builds the button panel and shows a confirm dialog.
 * When onModuleInitSuccess arrives, the settings popup opens unless testFlag is 102. Applying
 * settings either starts a test at once (flag 102) or applies the network config first and starts
 * the test from onNetSetSuccess. Results come back through onSpeedTestResult, and the type code of
 * the current prompt decides whether cancelling it finishes the activity or shuts down and
 * disconnects the device.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Activity hosting one speed-test flow; it acts as the view side of the presenter contract, and
 * the presenter binds itself through setPresenter() during onCreate.
 */
public class St116OnuSpeedTestDemo extends BaseDialogActivity
  implements SuperModuleHomeContract.SuperModuleHomeView
{
  /**
   * Prompt type used by the second back press; cancelling a prompt of this type leads to
   * shutdown() rather than a plain finish.
   */
  public static final int EXIT_CODE = 69;
  /**
   * Static, so it is shared across instances; overwritten from the "flag" intent extra (default 0)
   * in each onCreate, and the value 102 selects the direct-test path.
   */
  public static int testFlag = 0; //测速标识
  public static String logTag = "St116SpeedDemo";
  public String resultText = "";
  /**
   * Prompt type raised when the progress dialog is cancelled; cancelling that prompt only finishes
   * the activity, without disconnecting.
   */
  public final int defaultCode = 8;
  public String unit = "Mbps";
  /**
   * Once true, cancelling the progress dialog no longer raises the exit prompt; nothing in this
   * class sets it back to false.
   */
  public boolean shuttingDown = false;
  private SuperModuleHomeContract.SuperModuleHomePresenter controller;
  private OnuSpeedPanel speedPanel;
  /**
   * Starts at 0, so the first back press always falls in the toast branch, because the current
   * time minus 0 exceeds 2000.
   */
  private long lastBackPressTime = 0l;
  /**
   * Holds the JSON from the last settings apply and is reused by the start button and
   * onNetSetSuccess; it stays null until settings have been applied once.
   */
  private JSONObject pendingResult = null;
  public String deviceAddress = null;
  DialogHelper.DialogCallback dialogCallback = new DialogHelper.DialogCallback() {
    @Override
    public void onConfirm() {
      if (dialogHelper.promptType != defaultCode) {

      }
    }

    @Override
    public void onCancel() {
      // Types 0, EXIT_CODE and 225 all lead to shutdown, defaultCode only finishes, and any other
      // type, such as 115 from showError, does nothing here.
      int promptType = dialogHelper.promptType;
      switch (promptType) {
        case 0:
          shuttingDown = true;
          DialogHelper2.showProgress(getString(R.string.key_shutdowning));
          shutdown();
          break;
        case EXIT_CODE:
          shuttingDown = true;
          DialogHelper2.showProgress(getString(R.string.key_shutdowning));
          shutdown();
          break;
        case defaultCode:

          finish();
          break;
        case 225:
          shuttingDown = true;
          DialogHelper2.showProgress(getString(R.string.key_shutdowning));
          shutdown();
          break;
      }
    }
  };
  DialogHelper2.DialogCallback progressCallback = new DialogHelper2.DialogCallback() {
    @Override
    public void onCancel() {
      // Cancelling any progress dialog outside shutdown turns into an exit question of type
      // defaultCode.
      if (shuttingDown == false)
        dialogHelper.showPrompt(getString(R.string.key_areyousure_exit), defaultCode);
    }
  };

  public SettingsPopupManager.Callback speedTestCallback = new SettingsPopupManager.Callback() {
    @Override
    public void onCancel() {
    }

    @Override
    public void onApply(JSONObject configObj, SuperModuleNetSetOpenApi.BaseNetconfigurate cfg) {
      // With flag 102 the test starts directly from configObj; otherwise the config is applied
      // first and the test waits for onNetSetSuccess, which reads pendingResult.
      if (testFlag == 102) {
        speedPanel.setButtonsEnabled(true, true, false);
        DialogHelper2.showProgress(context, "正在测速...", progressCallback);
        pendingResult = configObj;
        controller.parseNetConfig(configObj);

      } else {
        controller.applyNetConfig(cfg);
        pendingResult = configObj;
        DialogHelper2.showProgress(context, "正在网络设置", progressCallback);
      }


    }
  };

  /**
   * Sets the flag before showing the progress dialog, so cancelling that dialog cannot reopen the
   * exit prompt; the device disconnect is the last step.
   */
  public synchronized void shutdown() {
    shuttingDown = true;
    DialogHelper2.showProgress(context, getString(R.string.key_shutdowning), progressCallback);
    dialogHelper.hidePromptDialog();
    controller.disconnectDevice();

  }

  /**
   * Must run after setContentView, since the panel looks up its views by id; the unit comes from
   * the "whichUnit" preference and defaults to "Mbps".
   */
  public void initPanel() {
    unit = DeviceUtils.getStringPref(context, "whichUnit", "Mbps");
    speedPanel = new OnuSpeedPanel();
    speedPanel.setButtonsEnabled(true, true, false);
  }

  /**
   * Needs controller already set by the presenter; the progress shown here is hidden again in
   * onModuleInitSuccess.
   */
  public void initModule() {
    DialogHelper2.showProgress(context, "模块初始化", progressCallback);
    controller.cancelOperation();
  }


  @Override
  public void showError(String message) {
    DialogHelper2.dismissProgress();
    // Type 115 has no case in dialogCallback.onCancel, so cancelling this prompt only closes it.
    dialogHelper.showPrompt(message, 115);
  }

  @Override
  public void showResultMessage(final int resultCode, final String message) {
    // Both UI calls are posted through activity.runOnUiThread, so the presenter can report from
    // another thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DialogHelper2.dismissProgress();
        dialogHelper.showPrompt(message, resultCode);
      }
    });
  }

  @Override
  public void onModuleDestroyed() {
    Log.v(logTag, "超级模块销毁");
    dialogHelper.hidePromptDialog();
    DialogHelper2.dismissProgress();
    finish();
  }

  @Override
  public void showStatus(int statusCode, String message) {

  }

  @Override
  public void showConnected() {
    // All three buttons follow the static connected flag together: all enabled when connected, all
    // disabled when not.
    speedPanel.setButtonsEnabled(BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected);
  }

  @Override
  public void onModuleInitSuccess() {
    Log.v(logTag, " superModleInitSuccess");
    dialogHelper.hidePromptDialog();
    DialogHelper2.dismissProgress();

    // With flag 102 no popup opens here; the user reaches the settings through the param button
    // instead.
    if (testFlag != 102) {
      SettingsPopupManager.showSettingsPopup(context, testFlag, speedTestCallback);
    }

  }

  @Override
  public void onBackPressed() {
    // Two presses within 2000 ms open the exit prompt. For example, a press at 10000 ms shows the
    // toast and stores 10000; a press at 11500 gives 1500, which is not above 2000, so the prompt
    // opens; a press at 12500 instead gives 2500 and shows the toast again.
    if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
      Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
      lastBackPressTime = System.currentTimeMillis();
    } else {
      dialogHelper.showPrompt(getString(R.string.key_areyousure_exit), EXIT_CODE);
      Log.v(logTag, "onBackPressed");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_bt_speettest);

    // The presenter is expected to call setPresenter() here; controller is null until then, and initModule
    // below uses it.
    new SuperModulePresenter(this, this, this);

    // Read after the presenter exists but before initModule; onModuleInitSuccess later uses it to
    // decide whether the popup opens.
    testFlag = getIntent().getIntExtra("flag", 0);

    initModule();

    initPanel();

    deviceAddress = DeviceUtils.getStringPref(context, "deviceaddress", "");

    // Choices made in this dialog are routed through dialogCallback, keyed by
    // dialogHelper.promptType.
    dialogHelper.showConfirmDialog("", getString(R.string.idPrompt), getString(R.string.idCancel),
            getString(R.string.idOk), null, dialogCallback);

  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    dialogHelper.dismissPrompt();
    DialogHelper2.dismissProgress();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void showDisconnected() {
    speedPanel.setButtonsEnabled(BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected);
    DialogHelper2.dismissProgress();
    dialogHelper.showMessage(getString(R.string.key_blue_conn_error_msg));
  }


  @Override
  public void onNetSetSuccess() {
    DialogHelper2.dismissProgress();
    Toast.makeText(context, "网络设置成功", Toast.LENGTH_SHORT).show();
    DialogHelper2.showProgress(context, "正在测速...", progressCallback);
    // Reuses the JSON stored by onApply, so the test runs with the same settings that were just
    // applied.
    controller.parseNetConfig(pendingResult);
  }


  @Override
  public void onTestFinished() {
    speedPanel.clearResultView();
  }

  @Override
  public void setPresenter(SuperModuleHomeContract.SuperModuleHomePresenter presenter) {
    controller = presenter;
  }

  @Override
  public void onSpeedTestResult(final int code, final SpeedTestOpenApi.SpeedTestResult result) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DialogHelper2.dismissProgress();
        // An empty speedResult skips the text update but still switches the buttons. Code 0 leaves
        // only stop enabled; any other code restores param and start and disables stop.
        if (!"".equals(result.speedResult)) {
          resultText = ResultFormatter.SpeedResultText.format(code, result, unit);
          speedPanel.resultView.setText(resultText);
        } else Logger.warn(logTag, "result.speedResult为空");
        if (code == 0) {
          speedPanel.setButtonsEnabled(false, false, true);
        } else {
          speedPanel.setButtonsEnabled(true, true, false);
        }
      }
    });

  }

  /**
   * Wraps the layout's result text and three buttons; it must be built after setContentView,
   * otherwise findViewById finds nothing.
   */
  private class OnuSpeedPanel {
    private Button startButton;
    private Button paramButton;
    private Button stopButton;
    private TextView resultView;

    public OnuSpeedPanel() {
      resultView = ((TextView) findViewById(R.id.idTestRveInfo));
      paramButton = ((Button) findViewById(R.id.idSpeedTestMainActivity_action_btnParamset));
      startButton = ((Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest));
      stopButton = ((Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest));


      startButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          int viewId = v.getId();
          Log.e(logTag, "点击KEY" + viewId);
          // The test only runs when DeviceUtils.debounceClick returns true for this view id. If no
          // settings have been applied yet, pendingResult is still null when it is passed on.
          if (DeviceUtils.debounceClick(viewId)) {
            DialogHelper2.showProgress(context, "正在测速...", progressCallback);
            controller.parseNetConfig(pendingResult);
          }
        }
      });

      paramButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          int viewId = v.getId();
          Log.e(logTag, "点击KEY" + viewId);
          if (DeviceUtils.debounceClick(viewId)) {
            // testFlag选项是可用选项，参考onCreate
            dialogHelper.hidePromptDialog();
            SettingsPopupManager.showSettingsPopup(context, testFlag, speedTestCallback);
          }
        }
      });
      stopButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          int viewId = v.getId();
          if (DeviceUtils.debounceClick(viewId)) {
            // 停止测速
            controller.refreshDevice();

          }
          // Outside the debounce check, so the idle button layout is restored even when the
          // refresh call is skipped.
          setButtonsEnabled(true, true, false);
        }
      });

      clearResultView();
    }

    /**
     * Posts to the UI thread so presenter callbacks from any thread can call it; the argument
     * order is param, start, stop.
     */
    public void setButtonsEnabled(final boolean paramEnabled, final boolean startEnabled, final boolean stopEnabled) {
      runOnUiThread(new Runnable() {
        public void run() {
          paramButton.setEnabled(paramEnabled);
          startButton.setEnabled(startEnabled);
          stopButton.setEnabled(stopEnabled);
        }
      });
    }

    /**
     * Also posted, because onTestFinished may arrive off the UI thread.
     */
    public void clearResultView() {
      runOnUiThread(new Runnable() {
        public void run() {
          resultView.setText("");
        }
      });
    }
  }
}
