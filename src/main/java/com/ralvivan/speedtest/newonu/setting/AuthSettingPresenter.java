/*
 * Reads the ONU's EPON, GPON and LOID authentication data and the auth password on an IO thread,
 * merges them into one AuthInfoBundle, and passes the parts that fit the current PON type to the
 * settings view on the main thread. Each submit method writes one value through configure on an IO
 * thread and shows a progress dialog while it runs. The GPON submit and reset also call
 * onuHelper.reset and powerOff. Every chain is bound to the view's DESTROY event. The LOID is also
 * cached as JSON in shared preferences, keyed by the current PON type, both when it is loaded and
 * when it is submitted.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import com.ralvivan.DeviceSession;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function4;
import com.trello.rxlifecycle3.android.FragmentEvent;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import com.ralvivan.ThrowingRunnable;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseOnuController;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.util.JsonUtils;

/**
 * 本类负责加载设置ONU身份认证的数据，并展示到view层；view对应的是AuthSettingView。
 */
final class AuthSettingPresenter extends BaseOnuController implements SettingContracts.AuthSettingPresenter {
    /**
     * Set by doOnSubscribe in loadAuthInfos and disposed from doFinally when that load ends; a
     * later load overwrites it.
     */
    private Disposable disposable;
    private String tag = AuthSettingPresenter.class.getName();
    private SettingContracts.AuthSettingView view;

    /**
     * Registers itself as the view's presenter at once; the same view is also given to the base
     * controller.
     */
    AuthSettingPresenter(SettingContracts.AuthSettingView v, Context context) {
        super(context, v);
        this.view = v;
        view.setPresenter(this);
    }

    /**
     * Zips four sources that each emit one value, so the view is updated only after all four have
     * produced a value. If any source fails, the whole zip fails and only onError runs, which
     * hides the dialog and passes nothing to the view. Each source replaces a missing value with
     * an empty object or "", because zip needs one item from every source and RxJava 2 rejects
     * null items.
     */
    private void loadAuthInfos() {
        Observable.zip(
                Observable.create(new ObservableOnSubscribe<EponAuthInfo>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<EponAuthInfo> e) throws Exception {
                        // Unlike the other sources, this one has no try/catch. An exception from
                        // getEponAuthInfo leaves subscribe, and Observable.create sends it to
                        // onError, so the outcome matches the other sources' catch blocks.
                        EponAuthInfo eponAuthInfo = configure.getEponAuthInfo();
                        if (eponAuthInfo != null) {
                            e.onNext(eponAuthInfo);
                        } else {
                            // A null EPON value is logged as the device being in GPON mode. The
                            // empty placeholder keeps the zip going, and the switch in onNext does
                            // not show it when the type is GPON.
                            Log.w(tag, "Pon类型错误：当前为GPON");
                            e.onNext(new EponAuthInfo(null));
                        }
                        e.onComplete();
                    }
                }).compose(view.bindUntilEvent(FragmentEvent.DESTROY)),
                Observable.create(new ObservableOnSubscribe<GponAuthInfo>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<GponAuthInfo> e) {
                        try {
                            GponAuthInfo gponAuthInfo = configure.getGPONAuthInfo();
                            if (gponAuthInfo != null) {
                                e.onNext(gponAuthInfo);
                            } else {
                                // Mirrors the EPON case: a null GPON value is logged as EPON mode
                                // and replaced by an empty GponAuthInfo.
                                Log.w(tag, "Pon类型错误：当前为EPON");
                                e.onNext(new GponAuthInfo(null, null));
                            }
                        } catch (Exception ex) {
                            e.onError(ex);
                        }
                        e.onComplete();
                    }
                }).compose(view.bindUntilEvent(FragmentEvent.DESTROY)),
                Observable.create(new ObservableOnSubscribe<LoidAuthInfo>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<LoidAuthInfo> e) {
                        try {
                            LoidAuthInfo loidAuthInfo = configure.getLoidAuthInfo();
                            // A missing LOID becomes an empty one. That empty value is still
                            // written to the preferences cache, replacing any earlier cached entry
                            // for the current PON type.
                            if (loidAuthInfo == null) {
                                loidAuthInfo = new LoidAuthInfo(null, null);
                            }
                            saveLoidToPrefs(loidAuthInfo);
                            e.onNext(loidAuthInfo);
                        } catch (Exception ex) {
                            e.onError(ex);
                        }
                        e.onComplete();
                    }
                }).compose(view.bindUntilEvent(FragmentEvent.DESTROY)),
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<String> e) {
                        try {
                            String authPassword = configure.getAuthPassword();
                            // TextUtils.isEmpty treats null and "" alike, so setPassword always
                            // receives a non-null string.
                            if (!TextUtils.isEmpty(authPassword)) {
                                e.onNext(authPassword);
                            } else {
                                e.onNext("");
                            }
                        } catch (Exception ex) {
                            e.onError(ex);
                        }
                        e.onComplete();
                    }
                }).compose(view.bindUntilEvent(FragmentEvent.DESTROY)),
                new Function4<EponAuthInfo, GponAuthInfo, LoidAuthInfo, String, AuthInfoBundle>() {
                    @Override
                    public AuthInfoBundle apply(@NonNull EponAuthInfo eponAuthInfo, @NonNull GponAuthInfo gponAuthInfo, @NonNull LoidAuthInfo loidAuthInfo, @NonNull String password) {
                        final AuthInfoBundle bundle = new AuthInfoBundle(AuthSettingPresenter.this);
                        bundle.gponInfo = gponAuthInfo;
                        bundle.eponInfo = eponAuthInfo;
                        bundle.loidInfo = loidAuthInfo;
                        bundle.password = password;
                        return bundle;
                    }
                }
        ).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                // Keeps the upstream disposable so that doFinally can dispose it after the zip
                // completes, fails or is cancelled.
                AuthSettingPresenter.this.disposable = disposable;
            }
        }).doFinally(new ThrowingRunnable() {
            @Override
            public void run() {
                disposable.dispose();
            }
        }).subscribeOn(Schedulers.io())
                //view操作放在UI线程
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Observer<AuthInfoBundle>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe is called on the subscribing thread before any source runs,
                        // so the dialog appears at once.
                        view.showProgressDialog(R.string.optical_loading);
                    }

                    @Override
                    public void onNext(AuthInfoBundle authInfoBundle) {
                        EponAuthInfo eponAuthInfo = authInfoBundle.eponInfo;
                        GponAuthInfo gponAuthInfo = authInfoBundle.gponInfo;
                        LoidAuthInfo loidAuthInfo = authInfoBundle.loidInfo;
                        String password = authInfoBundle.password;

                        // The device session's PON type decides which block is shown, not which of
                        // the two infos holds data. For a type other than GPON or EPON neither
                        // block is shown, but the PON type, LOID and password are still filled in.
                        final OnuConst.PonType nowOnuType = DeviceSession.getInstance().getPonType();
                        switch (nowOnuType) {
                            case GPON: {
                                view.showGponAuthInfo(gponAuthInfo);
                                break;
                            }
                            case EPON: {
                                view.showEponAuthInfo(eponAuthInfo);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        view.showPonType(nowOnuType);
                        view.fillLoid(loidAuthInfo);
                        view.setPassword(password);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Reached when any of the four sources fails; the error is logged, the
                        // dialog is hidden, and no data is passed to the view.
                        Log.e(tag, "onError: ", throwable);
                        view.hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgressDialog();
                    }
                });
    }

    /**
     * Used by reset and onGponSubmit for both their completion and their error endings.
     */
    private void showResetSuccess() {
        view.showAlertDialog(context.getString(R.string.strLoadFunConfigRestSuccess), true, true);
    }

    @Override
    public void reset() {
        // The ONU is reset first and then powered off. Both calls always run because they are
        // separate statements, and their combined result is emitted, but onNext ignores it.
        // Putting observeOn before subscribeOn still gives the same threads: subscribeOn places
        // the emission on IO wherever it sits, and observeOn moves the callbacks to the main
        // thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) {
                boolean reset = onuHelper.reset();
                boolean powerOff = onuHelper.powerOff();
                e.onNext(reset && powerOff);
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showProgressDialog(R.string.str_reset_loading);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    // Both endings show the same reset-success alert; the error is only logged.
                    @Override
                    public void onError(Throwable e) {
                        Log.e(tag, "onError: ", e);
                        showResetSuccess();
                    }

                    @Override
                    public void onComplete() {
                        showResetSuccess();
                    }
                });
    }

    @Override
    public void setEponAuthInfo(final com.ralvivan.support.openapi.onu.bean.EponAuthInfo eponAuthInfo) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                // The Boolean from setEponAuthInfo is emitted but never examined. The dialog is
                // hidden on either ending, and no result is shown.
                boolean b = configure.setEponAuthInfo(eponAuthInfo);
                e.onNext(b);
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY))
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
                        Log.e(tag, "onError: ", e);
                        view.hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgressDialog();
                    }
                });
    }

    @Override
    public void start() {
        // Auth data is loaded only when the base controller's errorNotifyEnabled flag is true;
        // otherwise start leaves the view unchanged.
        if (errorNotifyEnabled) loadAuthInfos();
    }

    /**
     * Nothing is released here; each chain in this class ends through its binding to the view's
     * DESTROY event instead.
     */
    @Override
    public void stop() {

    }

    /**
     * Stores a LOID as JSON in a private preferences file under EPON_LOID or GPON_LOID, chosen by
     * the session's current PON type. For any other type nothing is put, but commit still runs.
     * commit writes synchronously, and both callers run it inside an IO-thread source.
     */
    private void saveLoidToPrefs(final LoidAuthInfo loidAuthInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.ralvivan.cherry.onu.pontype", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        DeviceSession deviceSession = DeviceSession.getInstance();
        String v = JsonUtils.toJson(loidAuthInfo);
        switch (deviceSession.getPonType()) {
            case EPON:
                edit.putString("EPON_LOID", v);
                break;
            case GPON:
                edit.putString("GPON_LOID", v);
                break;
        }
        edit.commit();
    }

    @Override
    public void onLoidSubmit(final com.ralvivan.support.openapi.onu.bean.LoidAuthInfo info) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                // The cache is written before the device, so it holds the submitted LOID even if
                // setLoidAuthInfo then returns false or throws.
                saveLoidToPrefs(info);
                boolean b = configure.setLoidAuthInfo(info);
                e.onNext(b);
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY))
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
                        Log.e(tag, "onError: ", e);
                        view.hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgressDialog();
                    }
                });
    }

    @Override
    public void onPasswordSubmit(final String authPassword) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                // The password write's result is emitted but ignored. The dialog is hidden on
                // either ending.
                boolean b = configure.setAuthPassword(authPassword);
                e.onNext(b);
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY))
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
                        Log.e(tag, "onError: ", e);
                        view.hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgressDialog();
                    }
                });
    }

    @Override
    public void onGponSubmit(final com.ralvivan.support.openapi.onu.bean.GponAuthInfo info) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                // Writes the GPON info and emits that result, then resets and powers off the ONU
                // whatever the write returned. onNext ignores both Booleans it emits.
                boolean b = configure.setGPONAuthInfo(info);
                e.onNext(b);
                boolean reset = onuHelper.reset();
                boolean powerOff = onuHelper.powerOff();
                e.onNext(reset && powerOff);
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showProgressDialog(R.string.id_OnuSettingSuc_NetReboot);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    // As in reset, either ending hides the dialog and then shows the reset-success
                    // alert.
                    @Override
                    public void onError(Throwable e) {
                        Log.e(tag, "onError: ", e);
                        view.hideProgressDialog();
                        showResetSuccess();
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgressDialog();
                        showResetSuccess();
                    }
                });
    }
}
