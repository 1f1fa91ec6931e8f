/*
 * Runs BoceApi start and stop calls on an io thread with RxJava. Back on the main thread, it
 * records in the "moduleWordState" preference whether the server or the client controls the test,
 * then passes the result to the view. BoceActivity reads that preference to decide whether a start
 * may be sent. The constructor completes base init and BoceApi.init() before the view can call
 * start or stop.
 */
package com.ralvivan.speedtest.supermodule.bocetest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.ralvivan.BoceApi;
import com.ralvivan.Logger;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.annotations.NonNull;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.speedtest.utils.DeviceUtils;

public class BocePresenter extends BaseBlueToothPresenter implements
        BoceContract.BoceControl {

    private BoceContract.BoceView view;
    private Context context;
    private static final String TAG = "BocePresenter";
    private Activity activity;

    /**
     * Order matters: the view is given this presenter, the base class is initialised, the empty
     * refresh runs, and finally BoceApi.init() prepares the API.
     */
    public BocePresenter(Context context, BoceContract.BoceView view, Activity activity) {
        this.context = context;
        this.view = view;
        view.setPresenter(this);
        this.activity = activity;
        init(context, activity, view);
        refresh();
        BoceApi.init();

    }

    @SuppressLint("CheckResult")
    @Override
    public void startBoce() {
        // The API call runs inside the emitter, and its int result is the only value emitted. The
        // chain is tied to the view through bindUntilEvent(ActivityEvent.DESTROY). Its subscription is not
        // kept, which is why CheckResult is suppressed.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) {
                // Runs on an io scheduler thread because of subscribeOn below, keeping the API
                // call off the main thread.
                int resule = BoceApi.startBoce();
                Logger.log(TAG, "SenterBoCeApi.startBoce()" + resule);
                emitter.onNext(resule);
            }
        }).compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {

                        // results 16 and 18 hand control of the test to the server
                        if (integer == 16 || integer == 18) {
                            // For example, a result of 16 stores "serverControl", so the next
                            // onClickStart only shows a toast. Any other value, such as 0, stores
                            // "clientControl" and allows start again.
                            DeviceUtils.putStringPref(context, "moduleWordState", "serverControl");
                        } else {
                            DeviceUtils.putStringPref(context, "moduleWordState", "clientControl");
                        }
                        // Called after the preference is written, so anything the view does with
                        // the result already sees the new control state.
                        view.onDataReceived(integer);
                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void stopBoce() {

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) {
                // Same chain as startBoce: runs on an io thread, delivers on the main thread, and
                // is bound to the view's DESTROY event.
                int resule = BoceApi.stopBoce();
                Logger.log(TAG, "SenterBoCeApi.stopBoce()" + resule);
                emitter.onNext(resule);
            }
        }).compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {

                        // result 33 leaves control of the test with the server
                        if (integer == 33) {
                            DeviceUtils.putStringPref(context, "moduleWordState", "serverControl");
                        } else {
                            // Any result other than 33, for example 0, returns control to the
                            // client, so the screen accepts a start again.
                            DeviceUtils.putStringPref(context, "moduleWordState", "clientControl");
                        }
                        view.onDataReceived(integer);
                    }
                });
    }

    @Override
    public void init(Context context, Activity activity, BlueToothView view) {
        super.init(context, activity, view);
    }

    @Override
    public void refresh() {

    }
}
