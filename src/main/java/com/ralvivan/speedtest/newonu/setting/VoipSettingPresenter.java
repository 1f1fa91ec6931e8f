/*
 * Reads and writes the ONU's VoIP settings for a fragment view. start triggers refresh, which
 * reads the VoIP value on an IO thread and shows it on the main thread. saveVoip writes a value
 * back and logs the result. Both show the progress dialog before subscribing and hide it on
 * success or error, and both chains end when the fragment pauses.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.ralvivan.Logger;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseOnuController;
import com.ralvivan.support.openapi.onu.bean.VoIP;

final class VoipSettingPresenter extends BaseOnuController implements SettingContracts.VoipPresenter {

    private static final String TAG = "com.ralvivan.speedtest.newonu.setting.d";
    private SettingContracts.VoipView view;

    VoipSettingPresenter(Context context, SettingContracts.VoipView view) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Shows the progress dialog at once on the calling thread and hides it when a VoIP value
     * arrives or the read fails.
     */
    @Override
    public void refresh() {
        view.showProgressDialog(R.string.optical_loading);
        // Bound to PAUSE rather than DESTROY, so a read still running when the fragment pauses is
        // cut off and its value never reaches the view.
        Observable.create(new ObservableOnSubscribe<VoIP>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VoIP> e) throws Exception {
                VoIP voIP = configure.getVoIP();
                e.onNext(voIP);
                e.onComplete();
            }
        }).compose(view.bindUntilEvent(FragmentEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<VoIP>() {
                    @Override
                    public void accept(@NonNull VoIP voIP) {
                        view.showVoip(voIP);
                        view.hideProgressDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.hideProgressDialog();
                        Logger.log(TAG, "get voip error-->" + throwable);
                    }
                });
    }

    @Override
    public void start() {
        // Each call to start re-reads the VoIP value from the device.
        refresh();
    }

    @Override
    public void saveVoip(final VoIP voip) {
        view.showProgressDialog(R.string.optical_loading);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                // Runs on the IO thread. The Boolean is only logged, and the dialog is hidden
                // whether the write returns true, returns false or throws.
                boolean b = configure.setVoIP(voip);
                e.onNext(b);
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(view.bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) {
                        view.hideProgressDialog();
                        Logger.log(TAG, "set voip-->" + aBoolean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.hideProgressDialog();
                        Logger.log(TAG, "set voip error-->" + throwable);
                    }
                });
    }
}
