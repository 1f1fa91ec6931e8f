/*
 * Drives a Bluetooth-attached super module screen: it connects to the saved device or opens device
 * scanning, initializes the module, applies network dial settings, and starts or stops speed tests
 * through the open API classes. Each request passes one of three callback fields
 * (speedTestCallback, netSetCallback, moduleInitCallback), and those callbacks report back to the
 * view, mostly by posting onto the activity's UI thread. The connected flag and stateCallback come
 * from BaseBlueToothPresenter, which init sets up. Module initialization starts only through
 * cancelOperation, which startModuleInit calls only when the front-desk query returns 16 or 20.
 */
package com.ralvivan.speedtest.supermodule.speedtest.btspeed116;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.trello.rxlifecycle3.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.speedtest.bluetooth.DeviceScanActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;
import com.ralvivan.support.openapi.SuperModuleSpeedTestOpenApi;

import org.json.JSONObject;

/**
 * Presenter half of SuperModuleHomeContract; it also inherits the Bluetooth connection handling of
 * BaseBlueToothPresenter.
 */
public class SuperModulePresenter extends BaseBlueToothPresenter implements SuperModuleHomeContract.SuperModuleHomePresenter {
    private static final String TAG = "SuperModulePresenter";
    /**
     * Used for preferences, resources and toasts.
     */
    private Context context;
    /**
     * Used to launch the scan screen, to post callbacks with runOnUiThread, and to finish the
     * screen on failure or disconnect.
     */
    private Activity activity;
    private SuperModuleHomeContract.SuperModuleHomeView view;


    /**
     * Registers itself with the view before the base init runs. refresh comes last because it
     * reads the inherited connected flag, so the first status shown reflects the state after init.
     */
    public SuperModulePresenter(Context context, Activity activity, SuperModuleHomeContract.SuperModuleHomeView view) {
        this.context = context;
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
        init(context, this.activity, view);
        refresh();
    }

    @Override
    public void resumeTest() {
        // The only action is closing the module's 5G through the net-set API; no test state is
        // touched here.
        SuperModuleNetSetOpenApi.closeModule5G();
    }

    @Override
    public void resetState() {
        // An empty stored address routes to the scan screen with request code 0 and the flag extra
        // 30583; any other address leads to a connection attempt to that device.
        String deviceAddress = DeviceUtils.getStringPref(context, "deviceaddress", "");
        if ("".equals(deviceAddress)) {
            Intent intent = new Intent();
            intent.setClass(context, DeviceScanActivity.class);
            intent.putExtra("flag", 30583);
            activity.startActivityForResult(intent, 0);
        } else {
            // The Bluetooth work runs on a new plain thread so the caller is not blocked.
            // connectBlueTooth is called only when turnOnBluetooth returns false, and any
            // exception is only printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (!BlueToothOperApi.turnOnBluetooth(activity)) {
                            BlueToothOperApi.connectBlueTooth(deviceAddress, stateCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    public void refreshDevice() {
        Log.e(TAG, "发送停止测速指令");
        // Despite the method name, this sends the stop-speed-test command, and its outcome arrives
        // through the same speedTestCallback that parseNetConfig uses to start tests.
        SuperModuleSpeedTestOpenApi.stopSpeedTest(this.speedTestCallback);
    }

    @Override
    public void disconnectDevice() {
        // Runs off the caller's thread. When connected, the module is destroyed and the activity
        // is finished only if that call is interrupted. When not connected, the activity is
        // finished straight away.
        new Thread() {
            @Override
            public void run() {
                if (connected) {
                    Log.v(TAG, "超级模块销毁");
                    try {
                        SuperModuleOpenApi.destroySuperModlue();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
            }
        }.start();
    }

    @Override
    public void refresh() {
        // The status text is the saved address, a CR LF line break and a state string: green when
        // the inherited connected flag is set, red otherwise. With an empty saved address the text
        // begins with the line break.
        String deviceAddress = DeviceUtils.getStringPref(context, "deviceaddress", "");
        if (connected) {
            view.showStatus(context.getResources().getColor(R.color.seagreen), deviceAddress + "\r\n" + context.getString(R.string.key_blue_discovery_channel));
        } else {
            view.showStatus(context.getResources().getColor(R.color.red), deviceAddress + "\r\n" + context.getString(R.string.key_blue_lost_connect));
        }
    }

    @Override
    public void init(Context context, Activity activity, BlueToothView view) {
        // Only delegates to the base presenter, which sets up the inherited Bluetooth state;
        // nothing presenter-specific is added.
        super.init(context, activity, view);
    }

    @Override
    public void cancelOperation() {
        try {
            // Starts module initialization with process BananaCherry. Results arrive in
            // moduleInitCallback, which saves the module properties and tells the view on success.
            // If the call is interrupted, the screen is closed.
            SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.BananaCherry, moduleInitCallback);
        } catch (InterruptedException e) {
            e.printStackTrace();
            activity.finish();
        }
    }


    @Override
    public void applyNetConfig(SuperModuleNetSetOpenApi.BaseNetconfigurate netconfigurate) {
        try {
            // Results arrive asynchronously in netSetCallback. A thrown exception is shown with
            // code 225, the same code netSetCallback uses for a Bluetooth communication timeout.
            SuperModuleNetSetOpenApi.setNetWork(netconfigurate, netSetCallback);
        } catch (Exception e) {
            view.showResultMessage(225, "蓝牙通讯超时，请退出重新尝试");
            e.printStackTrace();
        }
    }

    @Override
    public boolean parseNetConfig(JSONObject jsonObject) {
        // There are two stages with separate catches. JSON that getParamToNetST cannot turn into a
        // config bean, and a failure to send the start command, both show the same toast and
        // return false. On success, view.onTestFinished is called as soon as startSpeedTest
        // returns; measured results are delivered later to speedTestCallback.
        SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean;
        try {
            netSpeedTestConfigBean = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            SuperModuleSpeedTestOpenApi.startSpeedTest(netSpeedTestConfigBean, speedTestCallback);
            view.onTestFinished();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public void startModuleInit() {
        // The front-desk function query runs on the IO scheduler and its result is handled on the
        // main thread. The subscription is bound to the view so it ends at ActivityEvent.DESTROY.
        // One value is emitted per call.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(FunctionRegisterApi.askFrontDeskFuction());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Integer>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // 16 and 20 mean no other function occupies the module
                        if (integer == 16 || integer == 20) {
                            cancelOperation();
                        } else if (integer == 32) {
                            // Each remaining listed code shows result code 8 with its own prompt
                            // to leave the active function first; unlisted codes do nothing.
                            view.showResultMessage(8, context.getString(R.string.key_exit_identitycard_activity));
                        } else if (integer == 17) {
                            view.showResultMessage(8, context.getString(R.string.key_exit_pontest_activity));
                        } else if (integer == 19) {
                            view.showResultMessage(8, context.getString(R.string.key_exit_pairtest_activity));
                        } else if (integer == 21) {
                            view.showResultMessage(8, context.getString(R.string.key_exit_qingcheck_activity));
                        } else if (integer == 22) {
                            view.showResultMessage(8, context.getString(R.string.key_exit_hecheck_activity));
                        } else if (integer == 24) {
                            view.showResultMessage(8, "当前正在波测功能中，按电源键关闭拨测退出拨测，才可继续相关操作");
                        } else if (integer == 25) {
                            view.showResultMessage(8, "当前正在快速测速功能中，请按返回键退出该功能，才可继续相关操作");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure of the query, including an exception thrown by
                        // askFrontDeskFuction, shows the timeout/retry message with code 8.
                        view.showResultMessage(8, context.getString(R.string.key_outtim_testagain));
                    }

                    @Override
                    public void onComplete() {
                        // Releases the subscription stored in onSubscribe once the stream
                        // completes.
                        disposable.dispose();
                    }
                });
    }

    /**
     * 测速回调
     */
    SpeedTestOpenApi.UICallback speedTestCallback = new SpeedTestOpenApi.UICallback() {

        // Module property and power-off reports are ignored for speed tests; only results and
        // ReportTest messages reach the view.
        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty moduleProperty) {
        }

        @Override
        public void speedTestResultReport(int resultCode, final SpeedTestOpenApi.SpeedTestResult result) {
            Log.v(TAG, "收到测速结果" + resultCode);
            // Results are forwarded unchanged on whatever thread reports them; unlike the posted
            // cases in the other callbacks, no runOnUiThread hop is made here.
            view.onSpeedTestResult(resultCode, result);
        }

        @Override
        public void powerOffReport() {
        }

        @Override
        public void ReportTest(final int resultCode, final String message) {
            Log.v(TAG, "ReportTest------------->" + message);
            view.showResultMessage(resultCode, message);
        }
    };
    /**
     * 拨号设置回调
     */
    SuperModuleNetSetOpenApi.NetResultInfoUiCallback netSetCallback = new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {

        @Override
        public void reportState(final int resultCode, final String message) {
            Log.v(TAG, "ReportTest" + resultCode);
            // Codes 114 and 115 are posted to the UI thread: 114 calls onNetSetSuccess, and 115
            // calls showError with the reported message. Codes 225, 226 and 0 call the view
            // directly on the reporting thread with fixed strings. Other codes are only logged.
            switch (resultCode) {
                case 114:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG, "ReportTest----mNetConnectStateUiCallback-------> view.netSetSuccess()");
                            view.onNetSetSuccess();
                        }
                    });
                    break;
                case 115:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG, "ReportTest-----mNetConnectStateUiCallback------> view.netSetFail()");
                            view.showError(message);
                        }
                    });
                    break;
                case 225:
                    view.showResultMessage(225, context.getString(R.string.key_bluetooth_communication_outtime));
                    break;
                case 226:
                    view.showResultMessage(226, context.getString(R.string.key_protocolNotMatch));
                    break;
                case 0:
                    view.showResultMessage(0, context.getString(R.string.key_must_upgrade));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the outcome of iniSuperModlue as started by cancelOperation.
     */
    SuperModuleOpenApi.ModuleInitUiCallback moduleInitCallback = new SuperModuleOpenApi.ModuleInitUiCallback() {
        @Override
        public void speedModulePropertyReport(final SuperModuleOpenApi.SuperModuleProperty moduleProperty) {
            // Properties are saved through DeviceUtils on the reporting thread before the UI is
            // notified, so they are stored by the time onModuleInitSuccess runs.
            DeviceUtils.saveModuleProperties(context, moduleProperty);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.key_module_init_success), Toast.LENGTH_SHORT).show();
                    view.onModuleInitSuccess();
                }
            });
        }

        @Override
        public void powerOffReport() {
            // Both this report and reportState code 75 end in view.onModuleDestroyed, posted to
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.onModuleDestroyed();
                }
            });
        }

        @Override
        public void reportState(final int resultCode, final String message) {
            Log.v(TAG, "ReportTest" + message);
            // Every handled code is posted to the UI thread: 0 shows the upgrade-required string,
            // 74 power-on failure, 226 protocol mismatch and 225 communication timeout, each
            // passing its code on. Other codes are only logged.
            switch (resultCode) {
                case 0:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.showResultMessage(0, context.getString(R.string.key_must_upgrade));
                        }
                    });
                    break;
                case 74:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.showResultMessage(74, context.getString(R.string.key_module_poweron_fail));
                        }
                    });
                    break;
                case 75:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.onModuleDestroyed();
                        }
                    });
                    break;
                case 226:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.showResultMessage(226, context.getString(R.string.key_protocolCantMatch));
                        }
                    });
                    break;
                case 225:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.showResultMessage(225, context.getString(R.string.key_bluetooth_communication_outtime));
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
}
