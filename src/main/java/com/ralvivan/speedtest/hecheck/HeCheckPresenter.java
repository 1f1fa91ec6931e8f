/*
 * Drives the check over the Bluetooth link for HeCheckView. checkFunctionState asks on an IO
 * thread which function is active and turns the answer into onTestEvent codes. powerOn registers
 * resultCallback, whose answers are re-posted to the UI thread before they reach the view.
 * startTest, powerOn and powerOff act only while the inherited connected flag is set; otherwise
 * they log, show a toast and send event 0xE1.
 */
package com.ralvivan.speedtest.hecheck;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import com.trello.rxlifecycle3.android.ActivityEvent;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.HeCheckApi;

import java.util.List;

public class HeCheckPresenter extends BaseBlueToothPresenter implements HeCheckContract.HeCheckActions {
    private static final String TAG = "QingCheckPresenter";

    private Context context;
    private Activity activity;
    private HeCheckContract.HeCheckView view;

    private boolean started = false;


    public HeCheckPresenter(Context context, Activity activity, HeCheckContract.HeCheckView view) {
        this.context = context;
        this.activity = activity;
        this.view = view;
        // setPresenter runs before init, so the activity's presenter field is already set when
        // base initialization and refresh run.
        view.setPresenter(this);
        init(context, this.activity, view);
        refresh();
    }

    /**
     * Registered only by powerOn; both methods post to the UI thread with runOnUiThread because
     * the view updates widgets and its answers may arrive off that thread.
     */
    HeCheckApi.HeCheckResultCallback resultCallback = new HeCheckApi.HeCheckResultCallback() {
        @Override
        public void onRevHeChececkState(List<HeCheckApi.HeCheckInfoBean> eList) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.onInfoReceived(eList);
                }
            });
        }

        @Override
        public void onRevState(int msgType, String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.onTestEvent(msgType, msg);
                }
            });
        }
    };

    @Override
    public void powerOff() {
        if (connected) {
            try {
                HeCheckApi.heCheckPowerOff();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "蓝牙通道未建立");
            Toast.makeText(context, context.getString(R.string.key_blue_conn_error_msg), Toast.LENGTH_LONG).show();
            // The error text is also sent as 0xE1, so the activity shows it in its dialog as well
            // as in the long toast.
            view.onTestEvent(0xE1, context.getString(R.string.key_blue_conn_error_msg));
        }
    }

    @Override
    public void startTest() {
        if (connected) {
            try {
                HeCheckApi.startHeCheck();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "蓝牙通道未建立");
            Toast.makeText(context, context.getString(R.string.key_blue_conn_error_msg), Toast.LENGTH_LONG).show();
            // Sends an empty message, which HeCheckActivity drops for 0xE1, so the user sees only
            // the toast.
            view.onTestEvent(0xE1, "");
        }
    }

    @Override
    public void powerOn() {
        if (connected) {
            try {
                // Result records and status events for this session come back through
                // resultCallback.
                HeCheckApi.heCheckPowerOn(resultCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "蓝牙通道未建立");
            Toast.makeText(context, context.getString(R.string.key_blue_conn_error_msg), Toast.LENGTH_LONG).show();
            view.onTestEvent(0xE1, context.getString(R.string.key_blue_conn_error_msg));
        }

    }


    @Override
    public int checkFunctionState() {
        Observable.create((ObservableOnSubscribe<Integer>) (emitter) -> {
            // Asked once with no repeat; the single answer is mapped on the main thread below.
            int state = FunctionRegisterApi.askFrontDeskFuction();
            emitter.onNext(state);
        }).compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }
                    @Override
                    public void onNext(Integer integer) {
                        // 22 or 16 sends 0xA8 (168), which enables testing in the activity; 17,
                        // 19, 32 and 21 send 0xA9 (169) with a prompt to leave the function named
                        // by that string; any other value sends no event.
                        if (integer == 22 || integer == 16) {
                            view.onTestEvent(0xA8, "");

                        } else if (integer == 17) {
                            view.onTestEvent(0xA9, context.getString(R.string.key_exit_pontest_activity)); //提示退出PON测试

                        } else if (integer == 19) {
                            view.onTestEvent(0xA9, context.getString(R.string.key_exit_pairtest_activity)); //提示退出电话线测试

                        } else if (integer == 32) {
                            view.onTestEvent(0xA9, context.getString(R.string.key_exit_identitycard_activity)); //提示退出读卡器

                        } else if(integer == 21){
                            view.onTestEvent(0xA9, context.getString(R.string.key_exit_qingcheck_activity));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query is reported as 0xE1 carrying the try-again message.
                        view.onTestEvent(0xE1, context.getString(R.string.key_outtim_testagain));
                    }

                    @Override
                    public void onComplete() {
                        disposable.dispose();
                    }
                });
        return 0;
    }
}
