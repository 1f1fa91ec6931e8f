/*
 * Polls an ONU once a second for authentication, optical, transceiver and VoIP status, and turns
 * each round of reads into display rows for a StatusContract.View2. Each row is a map with an
 * "item" label and a "value" string. One helper builds each section, and the sections are joined
 * in a fixed order. The Rx chain reads off the main thread, delivers on the main thread and is
 * cancelled when the fragment pauses. The single Subscription field is shared by the subscriber,
 * stop() and the cancel hook, and start() polls only when the shared errorNotifyEnabled flag is
 * set.
 */
package com.ralvivan.speedtest.newonu.status;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import com.trello.rxlifecycle3.android.FragmentEvent;
import org.reactivestreams.Subscriber;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Subscription;
import com.ralvivan.ThrowingRunnable;
import io.reactivex.annotations.NonNull;
import io.reactivex.Flowable;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseOnuController;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class LinkStatusPresenter extends BaseOnuController implements StatusContract.Presenter {
    private static final String TAG = "com.ralvivan.speedtest.newonu.status.d";
    private StatusContract.View2 view;
    /**
     * Holds the running chain's subscription. It is set in onSubscribe, and stop() cancels it and
     * resets it to null, so null means nothing is polling.
     */
    private Subscription subscription;

    /**
     * Registers itself through view.setPresenter, which is how LinkStatusFragment obtains this
     * presenter after constructing it.
     */
    LinkStatusPresenter(StatusContract.View2 view, Context context) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    // Polls the ONU once per second, requesting one result at a time
    private synchronized void startPolling() {
        // Cancelling first means that calling start() from both onStart and onEnter replaces the
        // running chain instead of stacking a second one.
        stop();
        Flowable
                .interval(1L, TimeUnit.SECONDS)
                .map(new Function<Long, List<Map<String, Object>>>() {
                    // The tick count is ignored, and every tick repeats all six reads. An
                    // exception thrown by any read ends the stream through onError, and polling
                    // stays stopped until start() is called again.
                    @Override
                    public List<Map<String, Object>> apply(@NonNull Long aLong) throws Exception {
                        // All reads happen in this function, which runs on the scheduler set by
                        // the following subscribeOn(Schedulers.io()) call rather than on the UI thread.
                        LoidAuthStatus loidAuthStatus = configure.getLoidAuthStatus();
                        EponAuthStatus eponAuthStatus = configure.getEponAuthStatus();
                        GponAuthStatus gponAuthStatus = configure.getGponAuthStatus();

                        OpticalPower opticalPower = configure.getOpticalPower();
                        OtherStatistics otherStatistics = configure.getOtherStatistics();
                        VoIPCommon.VoipStatus voipStatus = configure.getVoipStatus();

                        // Rows are appended in display order: LOID, PON and GPON state, optical
                        // power, transceiver statistics, then VoIP.
                        List<Map<String, Object>> mapList = new ArrayList<>();
                        mapList.addAll(buildLoidAuthItems(loidAuthStatus));
                        // Only the EPON and GPON sections depend on their read being non-null, and
                        // a null read leaves out that section's rows. The other four sections are
                        // always added.
                        if (eponAuthStatus != null) {
                            mapList.addAll(buildEponAuthItems(eponAuthStatus));
                        }
                        if (gponAuthStatus != null) {
                            mapList.addAll(buildGponAuthItems(gponAuthStatus));
                        }
                        mapList.addAll(buildOpticalItems(opticalPower));

                        mapList.addAll(buildStatisticsItems(otherStatistics));

                        mapList.addAll(buildVoipItems(voipStatus));

                        return mapList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnCancel(new ThrowingRunnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(new Subscriber<List<Map<String, Object>>>() {
                    @Override
                    public void onSubscribe(Subscription v) {
                        subscription = v;
                        subscription.request(1L);
                    }

                    @Override
                    public void onNext(List<Map<String, Object>> mapList) {
                        view.showItems(mapList);
                        view.hideProgressDialog();
                        subscription.request(1L);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ", e);
                        view.hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void start() {
        if (!BaseOnuController.errorNotifyEnabled) {
            return;
        } else {
            startPolling();
        }
    }

    @Override
    public synchronized void stop() {
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
    }

    /**
     * Builds the single LOID row. Any status without its own case shows the init text. A null
     * status shows that same text prefixed with "E:", so a missing read can be told apart from an
     * unlisted state.
     */
    private List<Map<String, Object>> buildLoidAuthItems(LoidAuthStatus loidAuthStatus) {
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> map0 = new HashMap<>();
        map0.put("item", context.getString(R.string.key_param_loid_auth_state));
        LoidAuthStatus.AuthStatus authStatus = loidAuthStatus.getAuthStatus();
        if (authStatus != null) {
            switch (authStatus) {
                case SUCCESS:
                    map0.put("value", context.getString(R.string.key_onu_gpon_auth_state_success));
                    break;
                case FAIL_AUTH_PASSWORD_ERROR:
                    map0.put("value", context.getString(R.string.key_onu_gpon_auth_state_password_error));
                    break;
                case FAIL_AUTH_LOID_NOT_EXIST:
                    map0.put("value", context.getString(R.string.key_onu_gpon_auth_state_loid_not_exist));
                    break;
                case FAIL_AUTH_LOID_CONFLICT:
                    map0.put("value", context.getString(R.string.key_onu_gpon_auth_state_loid_conflict));
                    break;
                case FAIL_AUTH_REGISTER_COMPLETE:
                    map0.put("value", context.getString(R.string.key_onu_gpon_auth_state_register_complete));
                    break;
                default:
                    map0.put("value", context.getString(R.string.key_onu_gpon_auth_state_init));
                    break;
            }
        } else {
            map0.put("value", "E:" + context.getString(R.string.key_onu_gpon_auth_state_init));
        }
        items.add(map0);
        return items;
    }


    /**
     * Builds one PON state row. Only the two registered states get their own text; a null state
     * and every other enum value both read as unregistered and unauthenticated.
     */
    private List<Map<String, Object>> buildEponAuthItems(EponAuthStatus eponAuthStatus) {
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> map0 = new HashMap<>();
        map0.put("item", context.getString(R.string.key_param_pon_state));
        XPonAuthCommon.RegisterAuthState registAuthState = eponAuthStatus.getRegisterAuthState();
        if (registAuthState != null) {
            switch (registAuthState) {
                case ONU_REGISTERED_AUTHENTICATED:
                    map0.put("value", context.getString(R.string.key_onu_state_registed_authed));
                    break;
                case ONU_REGISTERED_UNAUTHENTICATED:
                    map0.put("value", context.getString(R.string.key_onu_state_registed_unauth));
                    break;
                default:
                    map0.put("value", context.getString(R.string.key_onu_state_unregist_unauth));
                    break;
            }
        } else {
            map0.put("value", context.getString(R.string.key_onu_state_unregist_unauth));
        }
        items.add(map0);
        return items;
    }

    /**
     * Builds two rows: first the same PON state row as the EPON builder, then a GPON registration
     * row whose text carries the state's O-number. For example, REG_RANGING shows the ranging text
     * followed by "(O4)".
     */
    private List<Map<String, Object>> buildGponAuthItems(GponAuthStatus gponAuthStatus) {
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> map0 = new HashMap<>();
        map0.put("item", context.getString(R.string.key_param_pon_state));
        XPonAuthCommon.RegisterAuthState registerAuthState = gponAuthStatus.getRegisterAuthState();
        if (registerAuthState != null) {
            switch (registerAuthState) {
                case ONU_REGISTERED_AUTHENTICATED:
                    map0.put("value", context.getString(R.string.key_onu_state_registed_authed));
                    break;
                case ONU_REGISTERED_UNAUTHENTICATED:
                    map0.put("value", context.getString(R.string.key_onu_state_registed_unauth));
                    break;
                default:
                    map0.put("value", context.getString(R.string.key_onu_state_unregist_unauth));
                    break;
            }
        } else {
            map0.put("value", context.getString(R.string.key_onu_state_unregist_unauth));
        }
        items.add(map0);
        Map<String, Object> map1 = new HashMap<>();
        // A null regStatus or an enum value not listed leaves map1 without a "value" entry.
        GponAuthStatus.RegStatus regStatus = gponAuthStatus.getRegStatus();
        map1.put("item", context.getString(R.string.key_param_gpon_state));
        // Each case appends its own fixed suffix, so the O-number comes from the case, not from
        // the string resource.
        if (regStatus != null) switch (regStatus) {
            case REG_INIT:
                map1.put("value", context.getString(R.string.key_onu_gpon_reg_state_init) + "(O1)");
                break;
            case REG_STANDBY:
                map1.put("value", context.getString(R.string.key_onu_gpon_reg_state_standby) + "(O2)");
                break;
            case REG_SN:
                map1.put("value", context.getString(R.string.key_onu_gpon_reg_state_sn) + "(O3)");
                break;
            case REG_RANGING:
                map1.put("value", context.getString(R.string.key_onu_gpon_reg_state_ranging) + "(O4)");
                break;
            case REG_OPERATION:
                map1.put("value", context.getString(R.string.key_onu_gpon_reg_state_operation) + "(O5)");
                break;
            case REG_POPUP:
                map1.put("value", context.getString(R.string.key_onu_gpon_reg_state_popup) + "(O6)");
                break;
            case REG_EMERGENCY_STOP:
                map1.put("value", context.getString(R.string.key_onu_gpon_reg_state_emergancy_stop) + "(O7)");
                break;
            case REG_INVALID_STATE:
                map1.put("value", context.getString(R.string.key_onu_gpon_reg_state_invalid_state) + "(O8)");
                break;
        }
        items.add(map1);
        return items;
    }

    /**
     * Builds the receive power row, then the transmit power row. An empty reading, or "NA" in any
     * letter case, becomes "--", and " dBm" is appended either way. So "-18.2" shows as "-18.2
     * dBm" and "na" shows as "-- dBm".
     */
    private List<Map<String, Object>> buildOpticalItems(OpticalPower opticalPower) {
        List<Map<String, Object>> items = new ArrayList<>();
        String rxPower = opticalPower.getRxPower();
        if (TextUtils.isEmpty(rxPower) || "NA".equalsIgnoreCase(rxPower)) {
            rxPower = "--";
        }
        Map<String, Object> map0 = new HashMap<>(); // 接收光功率
        map0.put("item", context.getString(R.string.key_param_rx_power));
        map0.put("value", rxPower + " dBm");
        items.add(map0);

        String txPower = opticalPower.getTxPower();
        if (TextUtils.isEmpty(txPower) || "NA".equalsIgnoreCase(txPower)) {
            txPower = "--";
        }
        Map<String, Object> map1 = new HashMap<>(); // 发送光功率
        map1.put("item", context.getString(R.string.key_param_tx_power));
        map1.put("value", txPower + " dBm");
        items.add(map1);
        return items;
    }

    /**
     * Builds voltage, bias current and temperature rows, in that order. Each unit is appended
     * after resolveOrDefault, so when that call falls back to "--" a row reads like "-- V".
     */
    private List<Map<String, Object>> buildStatisticsItems(OtherStatistics otherStatistics) {
        List<Map<String, Object>> items = new ArrayList<>();
        String vol = resolveOrDefault(otherStatistics.getVoltage(), "--");
        String bia = resolveOrDefault(otherStatistics.getBias(), "--");
        String temp = resolveOrDefault(otherStatistics.getTemperature(), "--");
        Map<String, Object> map0 = new HashMap<>(); // 供电电压

        map0.put("item", context.getString(R.string.key_param_supply_voltage));
        map0.put("value", vol + " V");
        items.add(map0);

        Map<String, Object> map1 = new HashMap<>(); // 偏置电流
        map1.put("item", context.getString(R.string.key_param_bias_current));
        map1.put("value", bia + " uA");
        items.add(map1);

        Map<String, Object> map2 = new HashMap<>(); // 发射温度
        map2.put("item", context.getString(R.string.key_param_trans_temperature));
        map2.put("value", temp + " °C");
        items.add(map2);
        return items;
    }

    /**
     * Builds the single VoIP row. The initializing text is the starting value, so a null status
     * and any enum value without a case both show it.
     */
    private List<Map<String, Object>> buildVoipItems(VoIPCommon.VoipStatus voipStatus) {
        List<Map<String, Object>> items = new ArrayList<>();
        String status = context.getString(R.string.value_voip_status_initializing);
        if (voipStatus != null) {
            switch (voipStatus) {
                case up:
                    status = context.getString(R.string.value_voip_status_up);
                    break;
                case initializing:
                    status = context.getString(R.string.value_voip_status_initializing);
                    break;
                case registering:
                    status = context.getString(R.string.value_voip_status_registering);
                    break;
                case unregistering:
                    status = context.getString(R.string.value_voip_status_unregistering);
                    break;
                case disabled:
                    status = context.getString(R.string.value_voip_status_disabled);
                    break;
                case error:
                    status = context.getString(R.string.value_voip_status_error);
                    break;
            }
        }
        Map<String, Object> map0 = new HashMap<>(); // VoIP状态
        map0.put("item", context.getString(R.string.key_param_voip_status));
        map0.put("value", status);
        items.add(map0);
        return items;
    }
}
