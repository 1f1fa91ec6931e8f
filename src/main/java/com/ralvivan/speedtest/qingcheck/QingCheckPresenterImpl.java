/*
 * Runs the module steps for the test screen and reports back through the view. Each power or start
 * call first checks the inherited connected flag; when it is false it logs, shows a toast and
 * sends the view code 226, or 225 for powerOn, with the connection error text. queryFunction runs
 * its query on an I/O thread and delivers code 167 or 168 on the main thread, while resultCallback
 * carries results and test states from QingCheckApi onto the UI thread.
 */
package com.ralvivan.speedtest.qingcheck;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.QingCheckApi;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class QingCheckPresenterImpl extends BaseBlueToothPresenter implements QingCheckContract.QingCheckPresenter {

    private Context context;
    private Activity activity;
    private QingCheckContract.QingCheckView view;

    private static final String TAG = "QingCheckPresenter";

    public QingCheckPresenterImpl(Context context, Activity activity, com.ralvivan.speedtest.qingcheck.QingCheckContract.QingCheckView view) {
        this.context = context;
        this.activity = activity;
        this.view = view;

        // The view is given this presenter before the inherited init and refresh run;
        // resultCallback is already assigned, since field initializers run before the constructor
        // body.
        this.view.setPresenter(this);
        init(context, this.activity, view);
        refresh();

    }

    @Override
    public void startQingCheck() {
        if (connected == true) {
            try {
                // No callback is passed here, and exceptions from the call are only printed.
                QingCheckApi.startQingCheck();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "蓝牙通道未建立");
            Toast.makeText(context,context.getString(R.string.key_blue_conn_error_msg), Toast.LENGTH_LONG).show();
            view.onResult(226,context.getString(R.string.key_blue_conn_error_msg));
        }
    }

    @Override
    public void powerOn() {
        if (connected == true) {
            try {
                // resultCallback is handed over here, and it holds the only call to
                // view.onQingCheckState in this class.
                QingCheckApi.qingCheckPowerOn(resultCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "蓝牙通道未建立");
            Toast.makeText(context,context.getString(R.string.key_blue_conn_error_msg), Toast.LENGTH_LONG).show();
            view.onResult(225,context.getString(R.string.key_blue_conn_error_msg));
        }
    }

    @Override
    public int queryFunction() {

        // asks which function currently holds the module and reports whether this check may run
        Observable
                .create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                        // Runs on an I/O thread because of subscribeOn below; the result is
                        // observed on the main thread and dropped once the activity reaches
                        // DESTROY.
                        int currentCreateFuction = FunctionRegisterApi.askFrontDeskFuction();
                        e.onNext(currentCreateFuction);
                    }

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
                    public void onNext(Integer s) {
                        // Example: 16 or 21 gives 167 with an empty text, which makes the activity
                        // enable its button and call powerOn; 17, 19, 32 and 22 each give 168 with
                        // its own message string; any other value makes no view call.
                        if (s == 21 || s == 16) {
                            view.onResult(167, "");
                        } else if (s == 17){
                            view.onResult(168, context.getString(R.string.key_exit_pontest_activity));
                        } else if (s == 19){
                            view.onResult(168, context.getString(R.string.key_exit_pairtest_activity));
                        } else if (s == 32){
                            view.onResult(168, context.getString(R.string.key_exit_identitycard_activity));
                        } else if (s == 22){
                            view.onResult(168, context.getString(R.string.key_exit_hecheck_activity));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure of the query is reported as code 225 with the retry message,
                        // which the activity shows as a plain message.
                        view.onResult(225, context.getString(R.string.key_outtim_testagain));
                    }

                    @Override
                    public void onComplete() {
                        disposable.dispose();
                    }
                });

        // Always 0; the actual answer reaches the view asynchronously through onResult.
        return 0;
    }

    @Override
    public void powerOff() {
        if (connected == true) {
            try {
                QingCheckApi.qingCheckPowerOff();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "蓝牙通道未建立");
            Toast.makeText(context,context.getString(R.string.key_blue_conn_error_msg), Toast.LENGTH_LONG).show();
            view.onResult(226,context.getString(R.string.key_blue_conn_error_msg));
        }
    }

    /**
     * Both methods post to the UI thread with runOnUiThread, so the view's widget updates run
     * there whichever thread QingCheckApi calls from; i and result are final so the Runnable can
     * capture them.
     */
    QingCheckApi.QingCheckResultCallback resultCallback = new QingCheckApi.QingCheckResultCallback() {

        public void onRevState(final int i, final String result) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.onResult(i, result);
                }
            });

        }


        public void onRevQingChececkState(final int i) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // i is used as the indicator index: 0 to 5 lights one result, and other values
                    // leave all six reset.
                    view.onQingCheckState(i);
                }
            });
        }
    };
}
