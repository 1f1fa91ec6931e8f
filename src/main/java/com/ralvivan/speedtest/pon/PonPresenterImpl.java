/*
 * Drives the optical power test over the Bluetooth link held by the base presenter. checkFrontDesk
 * asks the device on an IO thread which function is active. Then, on the main thread, it records
 * the wavelength group, tells the view which buttons to show, and either starts the test or
 * reports why it cannot. startMeasure and setWaveLength both go through applyWaveLength, which
 * saves the choice as a preference and starts the test with opticalCallback. That callback moves
 * results to the UI thread before they reach the view. The waveLength and waveGroupType
 * preferences carry the last choices between runs.
 */
package com.ralvivan.speedtest.pon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.PonTestOpenApi;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class PonPresenterImpl extends BaseBlueToothPresenter implements PonContract.PonPresenter {
    private Context context;
    private Activity activity;
    private PonContract.PonView view;
    private static final String logTag = "PonPresenter";

    /**
     * setPresenter comes last, after init and refresh, so the view only receives a presenter that
     * the base class has already set up.
     */
    public PonPresenterImpl(Context context, Activity activity, PonContract.PonView view) {
        this.context = context;
        this.activity = activity;
        this.view = view;
        init(context, activity, view);//activity,view
        refresh();
        view.setPresenter(this);


    }

    @Override
    public void stopMeasure() {
        // connected is the inherited link flag; without a link nothing is sent to the device and
        // only an error is logged.
        if (connected) {
            PonTestOpenApi.stopOpticalPowerTest();
        } else {
            android.util.Log.e(logTag, "蓝牙通道未建立");
        }
    }

    @Override
    public void startMeasure() {
        PonTestOpenApi.init();
        // Starts from the last saved wavelength, or 1310 if none is saved. If the device's group
        // type differs from the one saved before this check, 1310 is used instead. For example,
        // with saved group 0, device group 1 and saved wavelength 850, the test starts at 1310.
        int waveLength = DeviceUtils.getIntPref(context, "waveLength", 1310);
        if (savedGroupType != waveGroupType) {
            waveLength = 1310;
        }
        applyWaveLength(waveLength);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    private void applyWaveLength(int waveLength) {
        // The choice is saved before the connection check, so it is remembered even when the test
        // cannot start.
        DeviceUtils.putIntPref(context, "waveLength", waveLength);
        PonTestOpenApi.OpticalParamWaveLength wl;
        // Maps the number to the library's enum. Any unlisted value, such as 1000, falls back to
        // 1310, while the preference keeps the number 1000.
        if (waveLength == 1300) {
            wl = PonTestOpenApi.OpticalParamWaveLength.waveLength_1300;
        } else if (waveLength == 1310) {
            wl = PonTestOpenApi.OpticalParamWaveLength.waveLength_1310;
        } else if (waveLength == 850) {
            wl = PonTestOpenApi.OpticalParamWaveLength.waveLength_850;
        } else if (waveLength == 1490) {
            wl = PonTestOpenApi.OpticalParamWaveLength.waveLength_1490;
        } else if (waveLength == 1550) {
            wl = PonTestOpenApi.OpticalParamWaveLength.waveLength_1550;
        } else if (waveLength == 1577) {
            wl = PonTestOpenApi.OpticalParamWaveLength.waveLength_1577;
        } else if (waveLength == 1270) {
            wl = PonTestOpenApi.OpticalParamWaveLength.waveLength_1270;
        } else if (waveLength == 1625) {
            wl = PonTestOpenApi.OpticalParamWaveLength.waveLength_1625;
        } else {
            wl = PonTestOpenApi.OpticalParamWaveLength.waveLength_1310;
        }
        if (connected) {
            // An exception here is only printed, and the view then gets no callback from this
            // attempt.
            try {
                PonTestOpenApi.startOpticalPowerTest(wl, opticalCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            android.util.Log.e(logTag, "蓝牙通道未建立");
            Toast.makeText(context, context.getString(R.string.key_blue_conn_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setWaveLength(int waveLength) {
        applyWaveLength(waveLength);
    }

    /**
     * Always returns 0 at once; the real answer arrives later in onNext on the main thread. The
     * query runs on an IO thread, and the stream is bound to the view's DESTROY event, so a result
     * that arrives after the screen is destroyed is not delivered.
     */
    @Override
    public int checkFrontDesk() {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(FunctionRegisterApi.askFrontDeskFuction());
            }
        }).compose(view.bindUntilEvent(ActivityEvent.DESTROY)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Integer>() {
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        waveGroupType = PonTestOpenApi.getWaveLengthGroupType();
                        // The previous group type must be read before the new one is stored. If
                        // these lines were swapped, savedGroupType would always equal
                        // waveGroupType and startMeasure would never reset to 1310.
                        savedGroupType = DeviceUtils.getIntPref(context, "waveGroupType", 0);
                        DeviceUtils.putIntPref(context, "waveGroupType", waveGroupType);
                        // showWaveGroup also disables the wavelength buttons until a reading
                        // arrives.
                        view.showWaveGroup(waveGroupType);

                        // 16 and 17 let the optical power test start; other front-desk functions block it
                        if (integer != 16 && integer != 17) {
                            // Each listed blocking function maps to a message sent through
                            // handleStatus with 225. Any other code besides 16 and 17 does
                            // nothing, which leaves the buttons disabled.
                            if (integer == 32) {
                                view.handleStatus(225, context.getString(R.string.key_exit_identitycard_activity));
                            } else if (integer == 19) {
                                view.handleStatus(225, context.getString(R.string.key_exit_pairtest_activity));
                            } else if (integer == 21) {
                                view.handleStatus(225, context.getString(R.string.key_exit_qingcheck_activity));
                            } else if (integer == 22) {
                                view.handleStatus(225, context.getString(R.string.key_exit_hecheck_activity));
                            } else if (integer == 24) {
                                view.handleStatus(225, "当前正在波测功能中，按电源键关闭拨测退出拨测才可进入此功能");
                            }
                        } else {
                            startMeasure();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure of the query is shown to the user as a dialog message through
                        // status 225.
                        view.handleStatus(225, context.getString(R.string.key_outtim_testagain));
                    }

                    @Override
                    public void onComplete() {
                        disposable.dispose();
                    }
                });
        return 0;


    }

    private int waveGroupType;

    private int savedGroupType;

    @Override
    public void init(Context context, Activity activity, BlueToothView view) {
        super.init(context, activity, view);
    }

    /**
     * Both callbacks post their work to the UI thread before they touch the view.
     */
    PonTestOpenApi.OpticalPowerResultCallback opticalCallback = new PonTestOpenApi.OpticalPowerResultCallback() {
        @Override
        public void onRevOpticalPowerValue(final PonTestOpenApi.PonValueBean ponValueBean) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.showOpticalPower(ponValueBean);
                }
            });
        }

        @Override
        public void onRevState(final int mesrurestate, final String str) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.util.Log.v(logTag, str);
                    // Only states 76 and 225 reach the view; every state string is logged, and any
                    // other state goes no further.
                    if (mesrurestate == 76) {
                        view.handleStatus(76, str);
                    } else if (mesrurestate == 225) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.handleStatus(225, str);
                            }
                        });

                    }


                }
            });
        }
    };


}
