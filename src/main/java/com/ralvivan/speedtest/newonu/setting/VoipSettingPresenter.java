package com.ralvivan.speedtest.newonu.setting;

import android.content.Context;

import com.ralvivan.AndroidSchedulers;
import com.ralvivan.Consumer;
import com.ralvivan.Emitter;
import com.ralvivan.LifecycleEvent2;
import com.ralvivan.Logger;
import com.ralvivan.NonNull;
import com.ralvivan.Observable;
import com.ralvivan.ObservableOnSubscribe;
import com.ralvivan.Schedulers;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseOnuController;
import com.ralvivan.support.openapi.onu.bean.VoIP;

final class VoipSettingPresenter extends BaseOnuController implements SettingContracts.VoipPresenter {

    /**
     * Log tag written as a fixed string rather than taken from this class's name.
     */
    private static final String TAG = "com.ralvivan.speedtest.newonu.setting.d";
    private SettingContracts.VoipView view;

    VoipSettingPresenter(Context context, SettingContracts.VoipView view) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Shows the progress dialog at once on the calling thread and hides it only when a VoIP value
     * arrives.
     */
    @Override
    public void refresh() {
        view.showProgressDialog(R.string.optical_loading);
        Observable.a(new ObservableOnSubscribe<VoIP>() {
            @Override
            public void a(@NonNull Emitter<VoIP> e) throws Exception {
                VoIP voIP = configure.getVoIP();
                e.b(voIP);
                e.a();
            }
        }).a(view.bindUntilEvent(LifecycleEvent2.PAUSE))
                .a(AndroidSchedulers.a())
                .c(Schedulers.b())
                .i(new Consumer<VoIP>() {
                    @Override
                    public void a(@NonNull VoIP voIP) {
                        view.showVoip(voIP);
                        view.hideProgressDialog();
                    }
                });
    }

    @Override
    public void start() {
        refresh();
    }

    @Override
    public void saveVoip(final VoIP voip) {
        view.showProgressDialog(R.string.optical_loading);
        Observable.a(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void a(@NonNull Emitter<Boolean> e) throws Exception {
                boolean b = configure.setVoIP(voip);
                e.b(b);
                e.a();
            }
        }).a(AndroidSchedulers.a())
                .c(Schedulers.b())
                .a(view.bindUntilEvent(LifecycleEvent2.PAUSE))
                .i(new Consumer<Boolean>() {
                    @Override
                    public void a(@NonNull Boolean aBoolean) {
                        view.hideProgressDialog();
                        Logger.log(TAG, "set voip-->" + aBoolean);
                    }
                });
    }
}
