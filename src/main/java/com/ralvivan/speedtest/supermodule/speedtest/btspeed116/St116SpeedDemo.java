/*
 * Runs the same speed-test screen as a view of SuperModuleHomeContract, but without a
 * module-initialisation step: onCreate opens the settings popup straight away. Applying settings
 * either starts a test directly (flag 102) or applies the network config and starts the test in
 * onNetSetSuccess, with the chosen JSON kept in pendingResult for later starts. The presenter
 * reports through showResultMessage, whose code picks between showing text, raising a prompt or
 * rerunning the test, and through onSpeedTestResult. Exits finish the activity, and a double back
 * press also calls refreshDevice first.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import android.app.Activity;
import android.content.Context;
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

public class St116SpeedDemo extends BaseDialogActivity
    implements SuperModuleHomeContract.SuperModuleHomeView {
  public static final int EXIT_CODE = 69;
  public static int testFlag = 0; //测速标识
  /**
   * Refers to this activity and is the context handed to dialogs, preferences and the settings
   * popup.
   */
  public Context context = this;
  public Activity hostActivity;
  public static String logTag = "St116SpeedDemo";
  public String resultText = "";
  public final int defaultCode = 8;
  public String unit = "Mbps";
  public boolean finishing = false;
  private SuperModuleHomeContract.SuperModuleHomePresenter controller;
  private SpeedPanel speedPanel;
  private long lastBackPressTime = 0l;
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
      // defaultCode and EXIT_CODE finish the activity; any other type, such as 115, 225 or 0, only
      // dismisses the progress dialog.
      int promptType = dialogHelper.promptType;
      switch (promptType) {
        case defaultCode:

          finish();
          break;
        case EXIT_CODE:
          finish();

          break;
        default:
          DialogHelper2.dismissProgress();
          break;
      }
    }
  };
  DialogHelper2.DialogCallback progressCallback = new DialogHelper2.DialogCallback() {
    @Override
    public void onCancel() {
      // While finishing is false, cancelling any progress dialog raises an exit question of type
      // defaultCode, whose cancel finishes the activity.
      if (finishing == false)
        dialogHelper.showPrompt(getString(R.string.key_areyousure_exit), defaultCode);
    }
  };

  public SettingsPopupManager.Callback speedTestCallback = new SettingsPopupManager.Callback() {
    @Override
    public void onCancel() {
    }

    @Override
    public void onApply(JSONObject configObj, SuperModuleNetSetOpenApi.BaseNetconfigurate cfg) {
      // Flag 102 runs the test immediately; any other flag applies cfg first and leaves the test
      // to onNetSetSuccess, which reads pendingResult.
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
   * Must follow setContentView, since the panel resolves its views by id; the unit comes from the
   * "whichUnit" preference, defaulting to "Mbps".
   */
  public void initPanel() {
    unit = DeviceUtils.getStringPref(context, "whichUnit", "Mbps");
    speedPanel = new SpeedPanel();
    speedPanel.setButtonsEnabled(true, true, false);
  }


  @Override
  public void showError(String message) {
    DialogHelper2.dismissProgress();
    // Cancelling a type-115 prompt reaches the default branch of dialogCallback, which only
    // dismisses progress.
    dialogHelper.showPrompt(message, 115);
  }


  @Override
  public void onModuleDestroyed() {

  }

  @Override
  public void showStatus(int statusCode, final String message) {
  }

  @Override
  public void showResultMessage(final int resultCode, final String message) {
    // Codes not listed here are ignored. Every branch posts to the UI thread because the presenter
    // may call from another thread.
    switch (resultCode) {
      case 5:

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            DialogHelper2.dismissProgress();
            speedPanel.resultView.setText(message);
          }
        });
        break;
      case 115:
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            DialogHelper2.dismissProgress();
            dialogHelper.showPrompt(message, 115);
          }
        });

        break;
      case 225:
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            DialogHelper2.dismissProgress();
            dialogHelper.showPrompt(getString(R.string.key_modeerr_restart), 225);
          }
        });


        break;
      case 226:
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Unlike the other branches, this one leaves the progress dialog up and reuses prompt
            // type 225.
            dialogHelper.showPrompt("协议未获有效匹配,请退出功能重新进入", 225);
          }
        });

        break;
      case 114:
        runOnUiThread(new Runnable() {
          public void run() {
            DialogHelper2.dismissProgress();
            speedPanel.setButtonsEnabled(true, true, false);
            // Reruns the test with the last applied settings; this passes null if none were ever
            // applied.
            controller.parseNetConfig(pendingResult);
          }
        });
        break;
      case 0:
        runOnUiThread(new Runnable() {
          @Override
          public void run() {

            dialogHelper.showPrompt(getString(R.string.key_must_upgrade), 0);
          }
        });

        break;
    }

  }

  @Override
  public void showDisconnected() {
    // Each button's enabled state copies the static connected flag, so a lost link disables all
    // three.
    speedPanel.setButtonsEnabled(BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected);
    DialogHelper2.dismissProgress();
    dialogHelper.showMessage(getString(R.string.key_blue_conn_error_msg));
  }

  @Override
  public void showConnected() {
    speedPanel.setButtonsEnabled(BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected, BaseBlueToothPresenter.connected);
  }

  @Override
  public void onModuleInitSuccess() {

  }

  @Override
  public void onBackPressed() {
    // A second press within 2000 ms of the first refreshes the device and finishes at once, with
    // no prompt; for example, presses at 10000 ms and 11000 ms give 1000, so the activity exits.
    if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
      Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
      lastBackPressTime = System.currentTimeMillis();
    } else {
      controller.refreshDevice();
      finish();
      Log.v(logTag, "onBackPressed");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_bt_speettest);

    new SuperModulePresenter(this, this, this);

    testFlag = getIntent().getIntExtra("flag", 0);
    // Opens before initPanel runs, but onApply touches speedPanel only after user input, by which
    // point onCreate has built the panel.
    SettingsPopupManager.showSettingsPopup(context, testFlag, speedTestCallback);


    initPanel();

    deviceAddress = DeviceUtils.getStringPref(context, "deviceaddress", "");

    // Cancelling this dialog goes through dialogCallback, so the outcome depends on the promptType
    // dialogHelper holds at that moment.
    dialogHelper.showConfirmDialog(getString(R.string.key_areyousure_exit), getString(R.string.idPrompt), getString(R.string.idCancel),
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
  public void onNetSetSuccess() {
    DialogHelper2.dismissProgress();
    Toast.makeText(context, "网络设置成功", Toast.LENGTH_SHORT).show();
    DialogHelper2.showProgress(context, "正在测速...", progressCallback);
    // Uses the JSON stored in onApply, so the test runs with the settings that were just applied.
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
        // An empty speedResult leaves the result text as it was. Code 0 enables only stop; any
        // other code returns to param and start enabled and stop disabled.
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
   * Same panel as the other screen: it binds the three buttons and the result view, so it needs
   * the layout already set.
   */
  private class SpeedPanel {
    private Button startButton;
    private Button paramButton;
    private Button stopButton;
    private TextView resultView;

    public SpeedPanel() {
      resultView = ((TextView) findViewById(R.id.idTestRveInfo));
      paramButton = ((Button) findViewById(R.id.idSpeedTestMainActivity_action_btnParamset));
      startButton = ((Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest));
      stopButton = ((Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest));


      startButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          int viewId = v.getId();
          Log.e(logTag, "点击KEY" + viewId);
          // Each tap shows progress and runs the test with pendingResult, but only when
          // DeviceUtils.debounceClick returns true for this id.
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
            // Reopens the popup with the current testFlag; applying it goes back through
            // speedTestCallback.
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
          // Runs even when the debounced refresh is skipped, so the idle layout always comes back.
          setButtonsEnabled(true, true, false);
        }
      });

      clearResultView();
    }

    /**
     * Posted to the UI thread so presenter callbacks can call it from any thread; the order is
     * param, start, stop.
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

    public void clearResultView() {
      runOnUiThread(new Runnable() {
        public void run() {
          resultView.setText("");
        }
      });
    }
  }
}
