/*
 * Drives the look-for function for LookForActivity over the Bluetooth link inherited from
 * BaseBlueToothPresenter. Each command runs its blocking LookForApi or FunctionRegisterApi call on
 * Schedulers.io() and handles the result on the main thread by calling back into the view:
 * setFlashing on success, showCheckResult with a code and a message otherwise. The lookforRunning
 * flag is set only when a start succeeds, and it gates stopLookfor. Both look-for commands check
 * the inherited connected flag first and show a toast instead while the link is down.
 */
package com.ralvivan.speedtest.lookfor;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.ralvivan.AppLog;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.Logger;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.LookForApi;

public class LookForPresenter extends BaseBlueToothPresenter implements LookForContracts.LookForController {
    private static final String TAG = "LookForPresenter";
    private LookForContracts.LookForView view;
    private Context context;
    private boolean lookforRunning = false;

    /**
     * Registers with the view through setPresenter before init runs, so the view already holds
     * this presenter during init and refresh.
     */
    public LookForPresenter(final Context aContext, Activity activity, LookForContracts.LookForView view) {
        this.context = aContext;
        this.view = view;
        this.view.setPresenter(this);
        init(aContext, activity, view);
        refresh();
    }

    @Override
    public void stopLookfor() {
        if (!connected) {
            Toast.makeText(this.context, this.context.getString(R.string.key_blue_conn_error_msg), Toast.LENGTH_LONG).show();
            return;
        }
        // Without a successful start there is nothing to close, so the call returns without doing
        // anything.
        if (!lookforRunning)
            return;
        // closeLookfor blocks, so it runs on Schedulers.io() and the result is delivered on the
        // main thread. If it was interrupted, the result counts as false.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            boolean result = false;
            try {
                result = LookForApi.closeLookfor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            emitter.onNext(result);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flag -> {
                    // Only a true result stops the animation. On false the flashing stays on and a
                    // log entry is the only trace.
                    if (flag) {
                        this.view.setFlashing(false);
                    } else {
                        Logger.e(TAG, "lookfor powerOn fail");
                    }
                });
    }

    @Override
    public void startLookfor() {
        if (!connected) {
            Toast.makeText(this.context, this.context.getString(R.string.key_blue_conn_error_msg), Toast.LENGTH_LONG).show();
            return;
        }
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            boolean result = false;
            try {
                result = LookForApi.startLookfor();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.w(TAG, "LookForApi startLookfor被人为终止");
            }
            emitter.onNext(result);
        })
                .compose(this.view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flag -> {
                    if (flag) {
                        this.view.setFlashing(true);
                        lookforRunning = true;
                    } else {
                        // A failed or interrupted start is reported as 0xe1, which the view shows
                        // as a dialog because it is not 0x10.
                        Logger.e(TAG, "lookfor powerOn fail");
                        this.view.showCheckResult(0xe1, context.getString(R.string.key_lookfor_poweron_fail));
                    }

                });
    }

    @Override
    public void refresh() {
        // Adds nothing to the inherited refresh; the constructor calls it once.
        super.refresh();
    }

    /**
     * The method itself always returns 0; the answer is delivered asynchronously on the main
     * thread.
     */
    @Override
    public int checkFrontDeskFunction() {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(FunctionRegisterApi.askFrontDeskFuction());
            }
        }).onErrorReturn(new Function<Throwable, Integer>() {
            @Override
            public Integer apply(Throwable throwable) {
                AppLog.tag("LookForPresenter").e("onErrorReturn" + throwable);
                // RxJava passes no null on: it reaches onError as a NullPointerException, which
                // asks to test again.
                return null;
            }
        })
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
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
                        // 0x10 is passed on unchanged so the view enables its buttons. 0x20, 0x11,
                        // 0x13, 0x15 and 0x16 each become 0xe1 with their own exit message. Any
                        // other code is ignored, so the buttons stay as they were and no dialog
                        // opens.
                        if (integer == 0x10) {
                            view.showCheckResult(integer, context.getString(R.string.key_lookfor_can_use));
                        } else if (integer == 0x20) {
                            view.showCheckResult(0xe1, context.getString(R.string.key_exit_identitycard_activity));
                        } else if (integer == 0x11) {
                            view.showCheckResult(0xe1, context.getString(R.string.key_exit_pontest_activity));
                        } else if (integer == 0x13) {
                            view.showCheckResult(0xe1, context.getString(R.string.key_exit_pairtest_activity));
                        } else if (integer == 0x15) {
                            view.showCheckResult(0xe1, context.getString(R.string.key_exit_qingcheck_activity));
                        } else if (integer == 0x16) {
                            view.showCheckResult(0xe1, context.getString(R.string.key_exit_hecheck_activity));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reported as 0xe1, so the view opens a dialog instead of enabling the
                        // buttons.
                        view.showCheckResult(0xe1, context.getString(R.string.key_outtim_testagain));
                    }

                    @Override
                    public void onComplete() {

                        // The source emits one value and never completes, so this runs only when
                        // the DESTROY binding ends the stream.
                        disposable.dispose();
                    }
                });
        return 0;
    }
}
