/*
 * Drives the WAN tab. It loads the simulation mode and the WAN list together, shows both, and then
 * polls the WAN list every 6 seconds. start calls loadData, whose completion starts the timer, and
 * stop cancels the timer through the shared timerSubscription; startRefreshTimer and stop are both
 * synchronized on the presenter. deleteWan pauses polling, deletes on an io thread and restarts
 * polling, while setSimulationMode writes the mode and only toggles the progress dialog. Every
 * stream is bound to FragmentEvent.PAUSE, so pausing the fragment ends loading and polling even
 * without stop.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.Context;
import android.util.Log;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;
import com.ralvivan.support.openapi.onu.bean.Wan;
import io.reactivex.functions.Function;
import org.reactivestreams.Subscriber;
import io.reactivex.Flowable;
import org.reactivestreams.Subscription;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.ralvivan.speedtest.newonu.BaseOnuController;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * WAN设置
 */
final class WanTabPresenterImpl extends BaseOnuController implements SettingContracts.WanTabPresenter {
    private static final String LOG_TAG = "PresenterTabWan";
    private SettingContracts.WanTabView view;
    private Context tabContext;

    WanTabPresenterImpl(SettingContracts.WanTabView view, Context tabContext) {
        super(tabContext, view);
        this.view = view;
        this.tabContext = tabContext;
        view.setPresenter(this);
    }


    // Loads the simulation mode and the WAN list together, then starts polling the WAN list
    private void loadData() {
        Observable<SimulationMode> simulationModeObservable = Observable.create(new ObservableOnSubscribe<SimulationMode>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<SimulationMode> e) throws Exception {
                SimulationMode mode = configure.getSimulationMode();
                // Any mode other than IPTV, null included, is reported as INTERNET, so the view
                // only ever receives these two values.
                if (SimulationMode.IPTV == mode) {
                    e.onNext((mode));
                } else {
                    e.onNext((OnuConst.SimulationMode.INTERNET));
                }
                e.onComplete();
            }
        }).compose(view.bindUntilEvent(FragmentEvent.PAUSE));
        Observable<List<Wan>> wanListObservableObservable = Observable.create(new ObservableOnSubscribe<List<Wan>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Wan>> e) throws Exception {
                // A null list here would make RxJava 2 fail the stream and reach onError instead
                // of onNext.
                e.onNext((configure.getWans()));
                e.onComplete();
            }
        }).compose(view.bindUntilEvent(FragmentEvent.PAUSE));

        // zip pairs the first item of each source, so exactly one WanTabState is built once both
        // the mode and the list have arrived.
        Observable<WanTabState> wanTabStateObservable = Observable.zip(simulationModeObservable, wanListObservableObservable, new BiFunction<SimulationMode, List<Wan>, WanTabState>() {
            @Override
            public WanTabState apply(@NonNull SimulationMode mode, @NonNull List<Wan> wanList) {
                WanTabState state = new WanTabState(WanTabPresenterImpl.this);
                state.simulationMode = mode;
                state.wans = wanList;
                return state;
            }
        });
        // The progress dialog shown on subscribe is not hidden in onNext; it stays until onError
        // or the first timer tick, about 6 seconds after completion.
        wanTabStateObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(new Observer<WanTabState>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showProgressDialog(R.string.optical_loading);
                    }

                    @Override
                    public void onNext(WanTabState wanTabState) {
                        List<Wan> wans = wanTabState.wans;
                        SimulationMode simulationMode = wanTabState.simulationMode;
                        view.showSimulationMode(simulationMode);
                        view.showWans(wans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(LOG_TAG, "onError: ", e);
                        view.hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // Polling starts only after a successful load; after an error it stays off
                        // until start runs again.
                        startRefreshTimer();
                    }
                });
    }

    /**
     * Non-null while polling runs; set from the timer's onSubscribe and cleared by stop.
     */
    private Subscription timerSubscription;

    // Reloads the WAN list every 6 seconds
    private synchronized void startRefreshTimer() {
        // The first tick comes after 6 seconds, not at once; each tick calls getWans off the main
        // thread and redraws the list on it.
        Flowable.interval(6, TimeUnit.SECONDS)
                .map(new Function<Long, List<Wan>>() {
                    @Override
                    public List<Wan> apply(@NonNull Long aLong) throws Exception {
                        return configure.getWans();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(new Subscriber<List<Wan>>() {

                    @Override
                    public void onSubscribe(Subscription d) {
                        timerSubscription = d;
                        // Unbounded demand keeps Flowable.interval from failing with
                        // MissingBackpressureException when ticks arrive.
                        timerSubscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<Wan> wans) {
                        view.showWans(wans);
                        view.hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the interval; polling does not resume until
                        // startRefreshTimer is called again.
                        Log.e(LOG_TAG, "onError: ", e);
                        view.hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    public void start() {
        loadData();
    }


    @Override
    public synchronized void stop() {
        if (timerSubscription != null) {
            timerSubscription.cancel();
            timerSubscription = null;
        }
    }

    @Override
    public void deleteWan(final Wan wan) {
        Observable.create(new ObservableOnSubscribe<Wan.ErrorNO>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Wan.ErrorNO> e) throws Exception {
                Wan.ErrorNO errorNO = configure.deleteWan(wan);
                e.onNext(errorNO == null ? Wan.ErrorNO.FAIL : errorNO);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(new Observer<Wan.ErrorNO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Polling is cancelled first so a tick cannot redraw the list while the
                        // delete runs.
                        stop();
                        view.showProgressDialog(R.string.optical_loading);
                    }

                    // The delete result code is ignored; the refreshed list is what shows the
                    // outcome.
                    @Override
                    public void onNext(Wan.ErrorNO errorNO) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error the timer is not restarted, so polling stays off.
                        Log.e(LOG_TAG, "onError: ", e);
                        view.hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // The dialog is shown again and hidden by the first tick of the restarted
                        // timer, 6 seconds later.
                        view.showProgressDialog(R.string.optical_loading);
                        startRefreshTimer();
                    }
                });
    }

    @Override
    public void setSimulationMode(final OnuConst.SimulationMode simulationMode) {
        // The Boolean result is ignored and the list is not reloaded; only the progress dialog is
        // shown, then hidden on completion or error.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                e.onNext((configure.setSimulationMode(simulationMode)));
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(view.bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showProgressDialog(R.string.optical_loading);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(LOG_TAG, "onError: ", e);
                        view.hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgressDialog();
                    }
                });
    }
}
