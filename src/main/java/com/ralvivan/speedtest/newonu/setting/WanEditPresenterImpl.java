/*
 * Creates or modifies one WAN connection on the ONU for the edit screen. It runs the inherited
 * configure call on an io thread and reports back on the main thread. Each call shows a progress
 * dialog on subscribe and turns a null result into FAIL. It then shows a success dialog, or a
 * failure message chosen from the error code. Both streams are bound to ActivityEvent.DESTROY, so
 * they end when the activity is destroyed; start and stop do nothing.
 */
package com.ralvivan.speedtest.newonu.setting;

import android.content.Context;
import android.util.Log;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseOnuController;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.trello.rxlifecycle3.android.ActivityEvent;

class WanEditPresenterImpl extends BaseOnuController implements SettingContracts.WanEditPresenter {
    private static final String LOG_TAG = "com.ralvivan.speedtest.newonu.setting.f";

    /**
     * Passes itself to view.setPresenter, so constructing the presenter is enough for the view to
     * receive it.
     */
    WanEditPresenterImpl(SettingContracts.WanEditView view, Context context) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);

    }

    private SettingContracts.WanEditView view;

    @Override
    public void start() {
    }

    @Override
    public void stop() {

    }

    @Override
    public void createWan(Wan wan) {
        Observable.create(new ObservableOnSubscribe<Wan.ErrorNO>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<Wan.ErrorNO> e) throws Exception {
                Wan.ErrorNO errorNO = configure.createWan(wan);
                // Mapping null to FAIL keeps a null item out of onNext, which RxJava 2 refuses
                // with a NullPointerException.
                e.onNext(errorNO == null ? Wan.ErrorNO.FAIL : errorNO);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Wan.ErrorNO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showProgressDialog(R.string.optical_loading);
                    }

                    @Override
                    public void onNext(Wan.ErrorNO errorNO) {
                        // The dialog is hidden before the result is shown; onComplete, which
                        // follows this single item, calls hideProgressDialog again.
                        view.hideProgressDialog();
                        if (errorNO == Wan.ErrorNO.SUCCESS) {
                            view.showAlertDialog(context.getString(R.string.id_SettingSuc), true, false);
                        } else {
                            // Codes other than the two listed keep the generic text, e.g. FAIL,
                            // including a null result mapped above, shows id_SettingFailed.
                            int msgStrId = R.string.id_SettingFailed;
                            switch (errorNO) {
                                case FAIL_MORE_THAN_THE_MAXIMUM_LIMIT:
                                    msgStrId = R.string.id_OnuWanCountMax4;
                                    break;
                                case FAIL_SERVICE_MODE_ALREADY_EXISTED:
                                    msgStrId = R.string.id_ExistThisBusiness_Retry;
                                    break;
                            }
                            view.showAlertDialog(context.getString(msgStrId), false, false);
                        }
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

    @Override
    public void modifyWan(Wan wan) {
        Observable.create(new ObservableOnSubscribe<Wan.ErrorNO>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Wan.ErrorNO> e) throws Exception {
                // Same null-to-FAIL mapping as createWan, for the same RxJava 2 reason.
                Wan.ErrorNO errorNO = configure.modifyWan(wan);
                e.onNext(errorNO == null ? Wan.ErrorNO.FAIL : errorNO);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Wan.ErrorNO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showProgressDialog(R.string.optical_loading);
                    }

                    @Override
                    public void onNext(Wan.ErrorNO errorNO) {
                        // Unlike createWan, the dialog is not hidden here but in onComplete;
                        // success uses id_AlertSuc instead of id_SettingSuc.
                        if (errorNO == Wan.ErrorNO.SUCCESS) {
                            view.showAlertDialog(context.getString(R.string.id_AlertSuc), true, false);
                        } else {
                            int msgStrId = R.string.id_SettingFailed;
                            switch (errorNO) {
                                case FAIL_MORE_THAN_THE_MAXIMUM_LIMIT:
                                    msgStrId = R.string.id_OnuWanCountMax4;
                                    break;
                                case FAIL_SERVICE_MODE_ALREADY_EXISTED:
                                    msgStrId = R.string.id_ExistThisBusiness_Retry;
                                    break;
                            }
                            view.showAlertDialog(context.getString(msgStrId), false, false);
                        }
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
