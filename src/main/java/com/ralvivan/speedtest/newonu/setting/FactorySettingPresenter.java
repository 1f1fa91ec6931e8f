/*
 * Shows default factory authentication settings and writes the user's edited set to the ONU in one
 * pass. start goes ahead only in GPON mode. There, loadFactoryInfo builds the defaults locally,
 * without reading the device, and passes them to the view as an AuthConfig. reload takes the
 * edited AuthConfig back from the view, marks each part as a factory setting, writes them through
 * configure, creates the WAN, then resets and powers off the ONU, reporting a single overall
 * result.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import com.ralvivan.DeviceSession;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ralvivan.Logger;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import com.ralvivan.ThrowingRunnable;
import com.ralvivan.WanFactory;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseOnuController;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

class FactorySettingPresenter extends BaseOnuController implements SettingContracts.ConfigPresenter {
    private Disposable disposable;
    private SettingContracts.ConfigView view;
    private final String tag = "FactorySet";

    FactorySettingPresenter(SettingContracts.ConfigView view, Context context) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Builds the defaults on an IO thread without touching the device. The EPON, GPON and ITMS
     * values come from WanFactory using the context.
     */
    private void loadFactoryInfo() {
        Observable.create(new ObservableOnSubscribe<SettingContracts.AuthConfig>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<SettingContracts.AuthConfig> e) {
                SettingContracts.AuthConfig info = new SettingContracts.AuthConfig();
                AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
                areaCodeInfo.setAreaCode(AreaCodeInfo.AreaCode.Common);
                areaCodeInfo.setOperator(AreaCodeInfo.Operator.CTCC);

                // The LOID uses two fixed strings. The AreaCodeInfo above is used only to build
                // the TR-069 config and is not stored, so info.areaCodeInfo is left unset here.
                LoidAuthInfo loidAuthInfo = new LoidAuthInfo("10000100", "9999");
                EponAuthInfo eponAuthInfo = new EponAuthInfo(WanFactory.defaultEponAuthValue(context));
                GponAuthInfo gponAuthInfo = WanFactory.defaultGponAuthInfo(context);
                Tr069Config tr069Config = WanFactory.buildTr069Config(areaCodeInfo);
                ItmsAuthInfo itmsAuthInfo = WanFactory.defaultItmsAuthInfo(context);

                info.loidAuthInfo = loidAuthInfo;
                info.eponAuthInfo = eponAuthInfo;
                info.gponAuthInfo = gponAuthInfo;
                info.tr069Config = tr069Config;
                info.itmsAuthInfo = itmsAuthInfo;
                e.onNext(info);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<SettingContracts.AuthConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showProgressDialog(R.string.optical_loading);
                    }

                    @Override
                    public void onNext(SettingContracts.AuthConfig authConfig) {
                        // The whole config reaches the view in one call; onComplete then hides the
                        // dialog.
                        view.showAuthConfig(authConfig);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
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
        DeviceSession currOnuType = DeviceSession.getInstance();
        boolean isGPON = currOnuType.getPonType() == OnuConst.PonType.GPON;
        // Any PON type other than GPON, including EPON, only shows an alert asking the user to
        // switch to GPON; nothing is loaded.
        if (!isGPON) {
            view.showAlertDialog("请切换到GPON状态执行工厂配置!", true, false);
        } else {
            loadFactoryInfo();
        }
    }

    @Override
    public void reload() {
        // The fields are read on the main thread; without a config the view has told the user
        // what is missing, and nothing is written.
        final SettingContracts.AuthConfig info = view.getAuthConfig();
        if (info == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                if (info != null) {
                    // prepareFactoryConfig runs before any value is read or written, so every
                    // write below follows it.
                    configure.prepareFactoryConfig();
                    AreaCodeInfo areaCodeInfo = info.areaCodeInfo;
                    LoidAuthInfo loidAuthInfo = info.loidAuthInfo;
                    GponAuthInfo gponAuthInfo = info.gponAuthInfo;
                    com.ralvivan.support.openapi.onu.bean.EponAuthInfo eponAuthInfo = info.eponAuthInfo;
                    ItmsAuthInfo itmsAuthInfo = info.itmsAuthInfo;
                    // The TR-069 config and WAN are not taken from the AuthConfig. They are
                    // derived from the area code chosen in the view, through getTr069Config and
                    // getWanByArea.
                    Tr069Config tr069Config = getTr069Config(areaCodeInfo);
                    Wan wan = getWanByArea(areaCodeInfo);

                    // Every part is flagged as a factory setting before it is written, including
                    // the derived TR-069 config and WAN.
                    areaCodeInfo.setFactoryConfig(true);
                    loidAuthInfo.setFactoryConfig(true);
                    gponAuthInfo.setFactoryConfig(true);
                    eponAuthInfo.setFactoryConfig(true);
                    itmsAuthInfo.setFactoryConfig(true);
                    tr069Config.setFactoryConfig(true);
                    wan.setFactoryConfig(true);

                    // Each write runs and its result is kept, so a failed write does not stop the
                    // later ones. The results are combined only after reset and powerOff have also
                    // run.
                    boolean b = configure.setAreaCodeInfo(areaCodeInfo);
                    boolean b1 = configure.setLoidAuthInfo(loidAuthInfo);
                    boolean b2 = configure.setGPONAuthInfo(gponAuthInfo);
                    boolean b3 = configure.setEponAuthInfo(eponAuthInfo);
                    boolean b4 = configure.setItmsAuthInfo(itmsAuthInfo);
                    boolean b5 = configure.setItmsConfig(tr069Config);
                    Wan.ErrorNO errorNO = configure.createWan(wan);

                    boolean reset = onuHelper.reset();
                    boolean powerOff = onuHelper.powerOff();
                    // A WAN whose service mode already exists counts as success, just like a newly
                    // created one. For example, six true writes, true reset and powerOff, and
                    // FAIL_SERVICE_MODE_ALREADY_EXISTED give success, while any single false leads
                    // to the error path.
                    boolean success = b && b3 && b2 && b1 && b5 && b4 && reset && powerOff && (errorNO == Wan.ErrorNO.SUCCESS || errorNO == Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED);

                    if (success) {
                        // Success completes without onNext, so the Boolean consumer below never
                        // receives a value; the doOnComplete alert is the success signal.
                        e.onComplete();
                    } else {
                        e.onError(new Exception("设置失败！"));
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Runs on the subscribing thread as the chain starts, because
                        // ObservableSubscribeOn calls onSubscribe before it switches threads.
                        FactorySettingPresenter.this.disposable = disposable;
                        view.showProgressDialog(R.string.optical_loading);
                    }
                })
                .doOnComplete(new ThrowingRunnable() {
                    @Override
                    public void run() {
                        // The completion alert tells the user the ONU must be restarted.
                        view.showAlertDialog("设置完成需要重启ONU", true, true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any false write, reset, power-off, rejected WAN result or exception
                        // thrown by configure ends here with a failure alert.
                        throwable.printStackTrace();
                        Logger.log(tag, "onError: " + throwable.toString());
                        view.showAlertDialog("设置失败", false, false);
                    }
                });
    }

    @Override
    public Tr069Config getTr069Config(AreaCodeInfo o) {
        // Both helpers only delegate to configure; reload calls them on the IO thread.
        return configure.buildItmsConfig(o);
    }

    @Override
    public Wan getWanByArea(AreaCodeInfo areaCodeInfo) {
        return configure.getWan(areaCodeInfo);
    }
}
