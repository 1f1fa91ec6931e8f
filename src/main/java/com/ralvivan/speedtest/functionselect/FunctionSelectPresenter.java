/*
 * Connects to a saved Bluetooth device and checks which hardware function is active before loading
 * the function module for the view. connectDevice reads the stored address and either opens
 * DeviceScanActivity for a result or connects on a background thread, reporting through the
 * inherited stateCallback. refresh then paints the status from the inherited connected flag.
 * checkFunctionState queries the state on an IO thread and, for states 16 to 23, chains into
 * getFunctionsCode, which hands the reloaded module to view.onModuleLoaded. Both Rx chains are
 * bound to the view's DESTROY event, and both methods return 0, so callers must rely on the view
 * callbacks for results.
 */
package com.ralvivan.speedtest.functionselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.ralvivan.AppLog;
import io.reactivex.disposables.Disposable;
import com.ralvivan.Logger;
import com.trello.rxlifecycle3.android.ActivityEvent;
import io.reactivex.Observable;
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

public class FunctionSelectPresenter extends BaseBlueToothPresenter implements FunctionSelectContract.FunctionSelectActions {


    private FunctionSelectContract.FunctionSelectView view;
    private Context context;
    /**
     * Set only by connectDevice from the "deviceaddress" preference; disconnect and refresh read
     * it, so before connectDevice runs it is null and refresh concatenates it as the text null.
     */
    private String deviceAddress;
    private Activity activity;
    private static String TAG = "FunctionsPresenter";


    public FunctionSelectPresenter(Context context, Activity activity, FunctionSelectContract.FunctionSelectView view) {
        this.activity = activity;
        this.context = context;
        this.view = view;
        // Base init runs before view.setPresenter, so the view only ever receives a presenter whose base
        // state is set up.
        init(context, activity, view);
        view.setPresenter(this);
    }


    @Override
    public void turnOffBluetooth() {
        BlueToothOperApi.turnOffBluetooth();
    }

    //获取硬件功能号
    @Override
    public int getFunctionsCode() {


        // The module lookup and reloadConfig run on an IO thread; the single emitted module
        // reaches view.onModuleLoaded(true, module) on the main thread, and an exception thrown in
        // the lambda arrives as onModuleLoaded(false, null).
        Observable.create((ObservableOnSubscribe<FunctionRegisterApi.IStModuleManager>) emitter -> {
            FunctionRegisterApi.IStModuleManager module = FunctionRegisterApi.getInstance();
            // A function code of 0 triggers one more getInstance call; the second instance is kept
            // without checking its code again.
            if (module.getFunctionsCode() == 0) {
                Logger.log(TAG, "硬件功能号未能获取成功，再次获取");
                module = FunctionRegisterApi.getInstance();
            }
            // reloadConfig runs on whichever instance was kept, including one that still reports
            // 0.
            module.reloadConfig();
            emitter.onNext(module);
        })
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FunctionRegisterApi.IStModuleManager>() {

                    @Override
                    public void onNext(FunctionRegisterApi.IStModuleManager module) {
                        view.onModuleLoaded(true, module);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        view.onModuleLoaded(false, null);

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable s) {

                    }
                });

        // The real outcome arrives asynchronously through view.onModuleLoaded; this return value
        // is always 0.
        return 0;
    }


    @Override
    public void disconnect() {
        BlueToothOperApi.disconnectBlueTooth(deviceAddress);

    }

    @Override
    public void refresh() {
        // connected comes from BaseBlueToothPresenter; the text is the address, a CRLF, then
        // either the channel-found string in seagreen or the lost-connection string in red.
        if (connected) {
            view.showStatus(
                    context.getResources().getColor(R.color.seagreen),
                    deviceAddress + "\r\n" + context.getString(R.string.key_blue_discovery_channel));
        } else {
            view.showStatus(
                    context.getResources().getColor(R.color.red),
                    deviceAddress + "\r\n" + context.getString(R.string.key_blue_lost_connect));
        }
    }


    @Override
    public void init(Context context, Activity activity, BlueToothView view) {
        super.init(context, activity, view);
    }

    @Override
    public void connectDevice() {
        // The empty default means no device has been saved, which sends the user to the scan
        // screen instead of connecting.
        deviceAddress = DeviceUtils.getStringPref(context, "deviceaddress", "");
        if ("".equals(deviceAddress)) {
            Intent intent = new Intent();
            intent.setClass(context, DeviceScanActivity.class);
            intent.putExtra("flag", 30583);
            // The scan result comes back to the activity's onActivityResult with request code 0.
            activity.startActivityForResult(intent, 0);
        } else {
            // Enabling Bluetooth and connecting run off the main thread; exceptions are printed
            // and dropped, so a failed connect leaves no other trace here.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // connectBlueTooth is called only when turnOnBluetooth returns false; a
                        // true result skips the connect on this call.
                        if (!BlueToothOperApi.turnOnBluetooth(activity))
                            BlueToothOperApi.connectBlueTooth(deviceAddress, stateCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }



    @Override
    public int checkFunctionState() {
        Observable.create((ObservableOnSubscribe<Integer>) (emitter) -> {
            int state = FunctionRegisterApi.askFrontDeskFuction();
            // A first answer of 31 is queried once more, and the second answer is emitted whatever
            // it is.
            if(state == 31){
                state = FunctionRegisterApi.askFrontDeskFuction();
            }
            emitter.onNext(state);
        }).compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    // Kept so onComplete can dispose the subscription; the lambda itself never
                    // calls onComplete.
                    Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }
                    @Override
                    public void onNext(Integer integer) {
                        // States 16 through 23 inclusive load the module; for example a reported
                        // 20 calls getFunctionsCode, which starts its own Rx chain. 32, 24 and 25
                        // each show a short toast asking the user to leave another function first,
                        // and any other value does nothing.
                        if (integer == 16 || integer == 17
                                || integer == 18 || integer == 19
                                || integer == 20 || integer == 21
                                || integer == 22 || integer == 23) {
                            getFunctionsCode();
                        } else if(integer == 32){
                            AppLog.log(context.getString(R.string.key_exit_identitycard_activity));
                            view.showToast(context.getString(R.string.key_exit_identitycard_activity), Toast.LENGTH_SHORT);
                        } else if (integer == 24) {
                            AppLog.log("请退出拨测功能");
                            view.showToast("当前正在波测功能中，按电源键关闭拨测退出拨测，才可继续相关操作", Toast.LENGTH_SHORT);
                        } else if (integer == 25) {
                            view.showToast("正在快速测速功能中，请按返回键退出该功能，才可继续相关操作", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Query failures reuse the module-failure callback, so the view sees
                        // onModuleLoaded(false, null) from both chains.
                        view.onModuleLoaded(false, null);
                    }

                    @Override
                    public void onComplete() {
                        disposable.dispose();
                    }
                });
        return 0;
    }

}
