/*
 * Drives the factory configuration of an ONU for the screen. start checks that the session's PON
 * type is GPON and otherwise only shows a warning. For GPON, it builds default ConfigData on an IO
 * thread from the device address stored in preferences and hands it to the view on the main
 * thread. applyConfig takes the edited data back from the view, writes each setting through the
 * inherited configure object, creates the WAN, then resets and powers off the ONU, and reports one
 * combined result. Both chains end on the activity's DESTROY event.
 */
package com.ralvivan.speedtest.newonu.indexConfig;

import android.content.Context;

import com.trello.rxlifecycle3.android.ActivityEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import com.ralvivan.DeviceSession;
import com.ralvivan.Logger;
import com.ralvivan.WanFactory;
import io.reactivex.schedulers.Schedulers;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseOnuController;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

class ConfigPresenterImpl extends BaseOnuController implements ConfigContract.ConfigPresenter {

    private final String logTag = "FactorySet";
    private ConfigContract.ConfigView view;

    ConfigPresenterImpl(ConfigContract.ConfigView view, Context context) {
        super(context, view);
        this.view = view;
        // Registers itself with the view from inside the constructor, so the view already holds
        // this presenter before onCreate assigns it.
        view.setPresenter(this);
    }

    private void initData() {
        Observable.create(new ObservableOnSubscribe<ConfigContract.ConfigData>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<ConfigContract.ConfigData> e) {
                // The stored address keeps its colons for the EPON auth info, while the GPON and
                // ITMS auth infos get the colon-free form; for a stored value "AA:BB:CC:DD:EE:FF",
                // mac becomes "AABBCCDDEEFF".
                String srcDeviceAddress = DeviceUtils.getStringPref(context, "deviceaddress", "00:1A:06:22:33:44");
                String mac = srcDeviceAddress.replace(":", "");
                ConfigContract.ConfigData configData = new ConfigContract.ConfigData();
                AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
                // These defaults match the activity's initial spinner values, so the TR-069 config
                // built below uses the area code and operator the screen starts with.
                areaCodeInfo.setAreaCode(AreaCodeInfo.AreaCode.Common);
                areaCodeInfo.setOperator(AreaCodeInfo.Operator.CTCC);
                LoidAuthInfo loidAuthInfo = new LoidAuthInfo("10000100", "9999");
                EponAuthInfo eponAuthInfo = new EponAuthInfo(srcDeviceAddress);
                GponAuthInfo gponAuthInfo = WanFactory.createGponAuthInfo(mac);
                Tr069Config tr069Config = WanFactory.buildTr069Config(areaCodeInfo);
                ItmsAuthInfo itmsAuthInfo = WanFactory.createItmsAuthInfo(mac);

                configData.areaCodeInfo = areaCodeInfo;
                configData.loidAuthInfo = loidAuthInfo;
                configData.eponAuthInfo = eponAuthInfo;
                configData.gponAuthInfo = gponAuthInfo;
                configData.tr069Config = tr069Config;
                configData.itmsAuthInfo = itmsAuthInfo;
                e.onNext(configData);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(view.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Observer<ConfigContract.ConfigData>() {
            @Override
            public void onNext(ConfigContract.ConfigData configData) {
                view.showConfigData(configData);
            }

            @Override
            public void onError(Throwable e) {
                // A failure is only printed; no dialog is shown and showConfigData is not called.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    @Override
    public void start() {
        boolean isGPON = DeviceSession.getInstance().getPonType() == OnuConst.PonType.GPON;
        if (!isGPON) {
            view.showAlertDialog("请切换到GPON状态执行工厂配置!", true, false);
        } else {
            initData();
        }
    }

    @Override
    public Tr069Config getTr069Config(AreaCodeInfo areaCodeInfo) {
        // Builds a TR-069 config for the given area code and operator; applyConfig calls this
        // instead of using the tr069Config kept in ConfigData.
        return configure.buildItmsConfig(areaCodeInfo);
    }

    @Override
    public void applyConfig() {
        // The field is read on the main thread; without a serial number nothing is written.
        final ConfigContract.ConfigData configData = view.collectConfigData();
        if (configData == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                if (configData != null) {
                    // prepareFactoryConfig runs first, before any of the settings below is
                    // written.
                    configure.prepareFactoryConfig();
                    AreaCodeInfo areaCodeInfo = configData.areaCodeInfo;
                    LoidAuthInfo loidAuthInfo = configData.loidAuthInfo;
                    GponAuthInfo gponAuthInfo = configData.gponAuthInfo;
                    EponAuthInfo eponAuthInfo = configData.eponAuthInfo;
                    ItmsAuthInfo itmsAuthInfo = configData.itmsAuthInfo;
                    // The TR-069 config and WAN are derived from the area code the user chose,
                    // which collectConfigData has already written into areaCodeInfo.
                    Tr069Config tr069Config = getTr069Config(areaCodeInfo);
                    Wan wan = getWan(areaCodeInfo);

                    areaCodeInfo.setFactoryConfig(true);
                    loidAuthInfo.setFactoryConfig(true);
                    gponAuthInfo.setFactoryConfig(true);
                    eponAuthInfo.setFactoryConfig(true);
                    itmsAuthInfo.setFactoryConfig(true);
                    tr069Config.setFactoryConfig(true);
                    wan.setFactoryConfig(true);

                    // Each result is stored before they are combined, so every write, the WAN
                    // creation, the reset and the power-off all run even when an earlier step
                    // fails; reset and power-off always come last.
                    boolean areaRes = configure.setAreaCodeInfo(areaCodeInfo);
                    boolean loidRes = configure.setLoidAuthInfo(loidAuthInfo);
                    boolean gponAuthRes = configure.setGPONAuthInfo(gponAuthInfo);
                    boolean eponAuthRes = configure.setEponAuthInfo(eponAuthInfo);
                    boolean itmsAuthRes = configure.setItmsAuthInfo(itmsAuthInfo);
                    boolean itmsRes = configure.setItmsConfig(tr069Config);
                    Wan.ErrorNO wanRes = configure.createWan(wan);
                    boolean restRes = onuHelper.reset();
                    boolean powerOffRes = onuHelper.powerOff();
                    // a WAN that already exists also counts as success
                    boolean ret = areaRes && eponAuthRes && gponAuthRes && loidRes && itmsRes && itmsAuthRes && restRes && powerOffRes
                            && (wanRes == Wan.ErrorNO.SUCCESS || wanRes == Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED);
                    // One value is emitted; an exception thrown by any step instead reaches the
                    // error consumer, which shows the failure alert.
                    e.onNext(ret);
                }
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                // Shows the progress dialog as soon as the chain is subscribed, before any device
                // call starts.
                view.showProgressDialog(R.string.optical_loading);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(view.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) {
                // On success the alert says the ONU must be restarted; any false result shows the
                // failure alert.
                if (success) {
                    view.showAlertDialog("设置完成需要重启ONU", true, true);
                } else {
                    view.showAlertDialog("设置失败", false, false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                t.printStackTrace();
                Logger.log(logTag, "onError: " + t.toString());
                view.showAlertDialog("设置失败", false, false);
            }
        });
    }

    @Override
    public Wan getWan(AreaCodeInfo arg) {
        return configure.getWan(arg);
    }
}
