/*
 * Drives a staged ONU registration flow. Each blocking call on the configure handle runs off the
 * main thread, and each result reaches View2 on the main thread. configureAcsReg prepares the
 * registration config, and each successful stage starts the next: checkOpticalPower,
 * checkLoidAuth, waitForWanConnected, registerAcs and finally pollRegStatus. The three polling
 * stages share successCount and pollCount, which each of them resets when it starts. The stages
 * also hand the live interval subscription along through pollDisposable, so the next stage can
 * dispose of the previous one. Every subscription is bound to the activity's DESTROY event, and
 * loadAdvancedConfig and loadLoidInfo are separate loaders that only fill the view.
 */
package com.ralvivan.speedtest.newonu.zero;

import android.content.Context;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.ralvivan.AreaCodeDao;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.ralvivan.OnuApi;
import io.reactivex.schedulers.Schedulers;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseOnuController;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

class AcsRegPresenter extends BaseOnuController implements AcsRegContract.Presenter {

     public final String TAG = "AcsRegPresenter";

    private AcsRegContract.View2 view = null;

    /**
     * Holds the subscription of the current LOID or WAN poll. waitForWanConnected and registerAcs
     * dispose of whatever it holds, so each of them expects the previous stage's poll to be stored
     * here when it runs.
     */
    private Disposable pollDisposable;
    /**
     * Holds the subscription of the registration-status poll, which stopRegStatus clears. It is
     * separate from pollDisposable, so disposing of the earlier polls never touches it.
     */
    private Disposable regDisposable = null;

    /**
     * Saved by configureAcsReg and read several stages later by waitForWanConnected when it hands
     * off to registerAcs. It stays null until configureAcsReg runs.
     */
    private LoidAuthInfo loidAuthInfo;

    /**
     * Counters reused by all three polls and reset as each one starts. pollCount counts ticks and
     * is incremented in the map step, off the main thread. In the LOID and WAN polls, successCount
     * counts matching results, which need not be consecutive.
     */
    private int successCount;
    private int pollCount;

    /**
     * The base controller also receives the view, and setPresenter wires this presenter back into
     * it.
     */
    AcsRegPresenter(AcsRegContract.View2 view, Context context) {
        super(context, view);
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Does nothing; the work begins with the other Presenter calls.
     */
    @Override
    public void start() {

    }




    /**
     * Polls the LOID auth status every 5 seconds, starting after one full period, because interval
     * emits its first tick only after its delay. Two SUCCESS results hand off to
     * waitForWanConnected. For example, a success, then any other status, then a success hands off
     * on the third tick, 15 seconds in.
     */
    @Override
    public void checkLoidAuth() {

        successCount = 0;
        pollCount = 0;
        // interval ticks on its own default scheduler, so subscribeOn does not move the status
        // query; observeOn then delivers each status on the main thread.
        Observable.interval(5,TimeUnit.SECONDS)
                .map(new Function<Long, LoidAuthStatus>() {
                    @Override
                    public LoidAuthStatus apply(@NonNull Long tick) throws Exception {
                        Log.e(TAG, "getLoidAuthState apply: ");
                        LoidAuthStatus loidAuthStatus = configure.getLoidAuthStatus();
                        pollCount++;
                        return loidAuthStatus;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<LoidAuthStatus>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored so that the timeout branch below, or the next stage, can end this
                        // poll.
                        pollDisposable = disposable;
                    }

                    @Override
                    public void onNext(LoidAuthStatus status) {
                        Log.e(TAG, "getLoidAuthState onNext: "+status.getAuthStatus().toString());
                        if (status.getAuthStatus() == LoidAuthStatus.AuthStatus.SUCCESS) {
                            successCount ++;
                        }
                        if (successCount >= 2) {
                            Log.e(TAG, "getLoidAuthState onNext: >=2");
                            // waitForWanConnected disposes of this subscription and resets both
                            // counters, which stops further ticks from reaching this observer.
                            waitForWanConnected();
                        } else if(pollCount > 40){
                            // The log text says 20, but the limit is more than 40 polls. At 5
                            // seconds each that is the 41st tick, about 205 seconds. Only when the
                            // hand-off above has not fired on this tick.
                            Log.e(TAG, "getLoidAuthState onNext: >20");
                            view.hideProgressDialog();
                            view.showLoidAuthStatus(status);
                            pollDisposable.dispose();
                            pollDisposable = null;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An error ends the poll with the dialog hidden and no message passed to
                        // the view.
                        view.hideProgressDialog();
                        Log.e(TAG, "getLoidAuthState onError: ",throwable);
                    }

                    @Override
                    public void onComplete() {
                        Log.e(TAG, "getLoidAuthState onComplete: ");
                    }
                });

    }


    @Override
    public synchronized void stopRegStatus() {
        Log.e(TAG, "stopRegStatus" );
        view.hideProgressDialog();
        if (regDisposable != null) {
            regDisposable.dispose();
            regDisposable = null;
        }
    }

    @Override
    public void loadAdvancedConfig() {

        Observable.zip(
                Observable.create(new ObservableOnSubscribe<Tr069Config>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Tr069Config> emitter) throws Exception {
                        emitter.onNext(configure.getItmsConfig());
                        emitter.onComplete();
                    }
                }),
                Observable.create(new ObservableOnSubscribe<ItmsAuthInfo>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<ItmsAuthInfo> emitter) throws Exception {
                        emitter.onNext(configure.getItmsAuthInfo());
                        emitter.onComplete();
                    }
                }),
                new BiFunction<Tr069Config,ItmsAuthInfo,ConfigPair>() {
                    @Override
                    public ConfigPair apply(@NonNull Tr069Config tr069Config, @NonNull ItmsAuthInfo itmsAuthInfo) {
                        ConfigPair configPair = new ConfigPair();
                        configPair.tr069Config = tr069Config;
                        configPair.itmsAuthInfo = itmsAuthInfo;
                        return configPair;
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<ConfigPair>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // onSubscribe runs on the calling thread at subscription time, so the
                        // dialog appears before the reads start.
                        view.showProgressDialog(R.string.optical_loading);
                    }

                    @Override
                    public void onNext(ConfigPair configPair) {
                        view.showAdvancedConfig(configPair);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgressDialog();
                        Log.e(TAG, "getAdvancedConfig onError: ",throwable );
                    }

                    @Override
                    public void onComplete() {
                        // The dialog is hidden by whichever of completion or error ends the zip.
                        view.hideProgressDialog();
                        Log.e(TAG, "getAdvancedConfig onComplete: ");
                    }
                });
    }

    @Override
    public void registerAcs(final LoidAuthInfo loidAuthInfo) {
        pollDisposable.dispose();
        pollDisposable = null;
        Log.e(TAG, "setAcsReg: " );
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                        Log.e(TAG, "setAcsReg subscribe: ");
                        Boolean result = configure.register(loidAuthInfo);
                        Log.e(TAG, "setAcsReg subscribe: "+result);
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Boolean result) {
                        Log.e(TAG, "setAcsReg onNext: " + result);
                        if (result) {
                            pollRegStatus();
                        } else {
                            view.hideProgressDialog();
                            view.showError("启动零配置失败");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgressDialog();
                        Log.e(TAG, "setAcsReg onError: ", throwable);
                    }

                    @Override
                    public void onComplete() {
                        Log.e(TAG, "setAcsReg onComplete: ");
                    }
                });
    }


    @Override
    public void waitForWanConnected() {

        // Disposing of the LOID poll that called this method stops its ticks. Otherwise those
        // ticks would keep raising the counters that are reset just below for the new poll.
        pollDisposable.dispose();
        pollDisposable = null;
        successCount = 0;
        pollCount = 0;
        Observable.interval(2,TimeUnit.SECONDS)
                .map(new Function<Long, Wan.WanState>() {
                    @Override
                    public Wan.WanState apply(@NonNull Long tick) throws Exception {
                        Log.e(TAG, "isWanState apply: ");
                        List<Wan> wans = configure.getWans();
                        pollCount++;
                        if(wans!=null){
                            for (Wan wan:wans){
                                // The first TR069 WAN in list order decides the state, and any
                                // later TR069 WAN is ignored.
                                if(wan.getServiceModel()==Wan.ServiceModel.TR069){
                                    return wan.getWanState();
                                }
                            }
                        }
                        // A null list, or a list with no TR069 WAN, counts as disconnected, so
                        // that tick only moves pollCount toward the timeout.
                        return Wan.WanState.DisConnected;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Wan.WanState>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        pollDisposable = disposable;
                    }

                    @Override
                    public void onNext(Wan.WanState state) {
                        Log.e(TAG, "getwanState onNext: " + state.toString());
                        if (state == Wan.WanState.Connected) {
                            successCount ++;
                        }
                        if (successCount >= 10) {
                            Log.e(TAG, "getwanState onNext: >=5" );
                            // registerAcs disposes of this poll through pollDisposable before it
                            // starts registration, so no further WAN ticks arrive.
                            registerAcs(loidAuthInfo);
                        } else if(pollCount > 20){
                            // Only when registerAcs has not already ended this poll on this tick.
                            Log.e(TAG, "getwanState onNext: >20");
                            view.hideProgressDialog();
                            pollDisposable.dispose();
                            pollDisposable = null;
                            view.showError("Tr069的Wan未连接");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgressDialog();
                        Log.e(TAG, "getwanState onError: ",throwable);
                    }

                    @Override
                    public void onComplete() {
                        Log.e(TAG, "getwanState onComplete: ");
                    }
                } );


    }


    @Override
    public void checkOpticalPower() {
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                Log.e(TAG, "isOpticalPower subscribe: ");
                emitter.onNext(configure.isOpticalConnected());
                emitter.onComplete();
            }
        });
        Observer<Boolean> opticalObserver = new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Boolean result) {
                Log.e(TAG, "isOpticalPower onNext: " + result);
                if (result) {
                    Log.e(TAG, "判断loid认证状态 " );
                    checkLoidAuth();
                } else {
                    view.hideProgressDialog();
                    view.showError("请接入光纤");
                    Log.e(TAG, "isOpticalPower: 设置参数失败");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.hideProgressDialog();
                Log.e(TAG, "isOpticalPower onError: ",throwable);
            }

            @Override
            public void onComplete() {
                Log.e(TAG, "isOpticalPower onComplete: ");
            }
        };

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(opticalObserver);
    }

    @Override
    public void loadLoidInfo() {

        Observable<LoidAuthInfo> observable = Observable.create(new ObservableOnSubscribe<LoidAuthInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<LoidAuthInfo> emitter) throws Exception {
                emitter.onNext(configure.getLoidAuthInfo());
                emitter.onComplete();
            }
        });
        Observer<LoidAuthInfo> observer = new Observer<LoidAuthInfo>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                view.showProgressDialog(R.string.optical_loading);
            }

            @Override
            public void onNext(LoidAuthInfo info) {
                view.showLoidInfo(info);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, "getLoidInfo onError: ",throwable );
                view.hideProgressDialog();
            }

            @Override
            public void onComplete() {
                view.hideProgressDialog();
                Log.e(TAG, "getLoidInfo onComplete: ");
            }
        };

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(observer);
    }


    /**
     * Entry point of the flow. It stores the LOID info for the later registerAcs call, prepares
     * the registration config (with the advanced ACS and SN fields when given), and then checks the
     * optical link.
     */
    @Override
    public void configureAcsReg(final LoidAuthInfo loidAuthInfo, final ConfigPair advanced) {
        // Saved before the async work starts, so that waitForWanConnected can later pass it to
        // registerAcs.
        this.loidAuthInfo = loidAuthInfo;
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                Log.e(TAG, "setAcsRegConfig subscribe: ");
                // Replaces the shared configure handle with a non-null result of the boot-state
                // check. A null result makes this step emit false instead of throwing.
                OnuApi checked = (OnuApi) configure.checkBootState();
                if (checked == null) {
                    emitter.onNext(false);
                    emitter.onComplete();
                    return;
                }
                configure = checked;
                AreaCodeDao areaCodeDao = new AreaCodeDao(context);
                // This default area code and operator is used when the query returns null or an
                // empty list, or throws SQLException; otherwise the first stored row replaces it.
                AreaCodeInfo info = new AreaCodeInfo();
                info.setAreaCode(AreaCodeInfo.AreaCode.Common);
                info.setOperator(AreaCodeInfo.Operator.CTCC);
                try {
                    List<AreaCodeInfo> list = areaCodeDao.queryAll();
                    if (list == null || list.size() == 0) {
                    } else {
                        info = list.get(0);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                Boolean result = configure.prepareRegisterConfig(loidAuthInfo, info);
                // The advanced settings are applied only when prepareRegisterConfig succeeded and
                // a pair was passed.
                if (result && advanced != null) {
                    // && short-circuits, so if setItmsConfig returns false, setItmsAuthInfo is not
                    // called and the result is false. With advanced null, neither is called and
                    // the result is prepareRegisterConfig's alone.
                    result = configure.setItmsConfig(advanced.tr069Config) && configure.setItmsAuthInfo(advanced.itmsAuthInfo);
                }
                Log.e(TAG, "setAcsRegConfig subscribe: " + result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
        Observer<Boolean> observer = new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // This dialog stays open across the chained stages, because onComplete below does
                // not hide it. Later stages hide it on their failure branches, errors and
                // timeouts, or through stopRegStatus.
                view.showProgressDialog(R.string.zero_loading);
            }

            @Override
            public void onNext(Boolean result) {
                Log.e(TAG, "setAcsRegConfig onNext: " + result);
                if (result) {
                    Log.e(TAG, "判断光纤是否连接");
                    // The next stage starts from the main thread, and its own work again runs off
                    // the main thread.
                    checkOpticalPower();
                } else {
                    view.hideProgressDialog();
                    view.showError("零配置参数设置失败");
                    Log.e(TAG, "setAcsRegConfigonNext: 设置参数失败");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.hideProgressDialog();
                Log.e(TAG, "setAcsRegConfigonNext onError: ",throwable);
            }

            @Override
            public void onComplete() {
                Log.e(TAG, "setAcsReg onComplete: ");
            }
        };

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(observer);

    }


    @Override
    public void pollRegStatus() {
        successCount = 0;
        pollCount = 0;
        Log.e(TAG, "getRegStatus: " );
        Observable.interval(10,TimeUnit.SECONDS)
                .map(new Function<Long, AcsRegStatus.RegisterProcess>() {
                    @Override
                    public AcsRegStatus.RegisterProcess apply(@NonNull Long tick) throws Exception {
                        pollCount ++;
                        return configure.getRegisterStatus();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<AcsRegStatus.RegisterProcess>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored so that stopRegStatus can end this poll, whether it is called
                        // from outside or by the limit below.
                        regDisposable = disposable;
                    }

                    @Override
                    public void onNext(AcsRegStatus.RegisterProcess process) {
                        Log.e(TAG, "getRegStatus onNext: " + process.registerState.toString());
                        successCount  ++;
                        AcsRegStatus.REGISTER_STATE registerState = process.registerState;
                        AcsRegStatus.REGISTER_STATE state = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;

                        if(successCount >= 6*8 ){
                            Log.e(TAG, "getRegStatus onNext: 6*8*1000 stop" );
                            stopRegStatus();
                            view.showError("零配置失败");
                        }

                        // Runs on every tick, including the 48th, which shows its process after
                        // the error.
                        view.showRegisterProcess(process);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgressDialog();
                        Log.e(TAG, "getRegStatus onError: ",throwable );
                    }

                    @Override
                    public void onComplete() {
                        Log.e(TAG, "getRegStatus onComplete: ");
                    }
                });
    }

    /**
     * Holder filled by the zip in loadAdvancedConfig. When configureAcsReg receives a pair, it
     * writes both fields back through setItmsConfig and setItmsAuthInfo.
     */
    static class ConfigPair{
        Tr069Config tr069Config;
        ItmsAuthInfo itmsAuthInfo;
    }
}
