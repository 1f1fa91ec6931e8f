/*
 * Polls the ONU's WAN counters once a second and shows them as thirteen label/value rows through a
 * StatusContract.View2. The chain reads on the io scheduler and delivers on the main thread.
 * Unlike the link status poller, it is bound to the fragment's DESTROY event, so it keeps running
 * through pauses until stop() or destruction. The Subscription field is shared by the subscriber,
 * stop() and the cancel hook, and start() does nothing unless the shared errorNotifyEnabled flag
 * is set.
 */
package com.ralvivan.speedtest.newonu.status;

import android.content.Context;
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
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class WanStatisticsPresenter extends BaseOnuController implements StatusContract.Presenter {
    private static final String TAG = "com.ralvivan.speedtest.newonu.status.e";
    private StatusContract.View2 view;
    /**
     * Null when nothing is polling. It is set in onSubscribe and cancelled and cleared by stop().
     */
    private Subscription subscription;

    /**
     * Registers itself with the view through setPresenter.
     */
    WanStatisticsPresenter(StatusContract.View2 view, Context context) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    // Polls the WAN statistics once per second, requesting one result at a time
    private synchronized void startPolling() {
        // Clears any earlier chain so that repeated start() calls leave one poller running.
        stop();
        Flowable
                .interval(1L, TimeUnit.SECONDS)
                .map(new Function<Long, List<Map<String, Object>>>() {
                    // Runs once per tick on the io scheduler and ignores the tick count. A thrown
                    // read error ends the stream through onError, and polling stays off until
                    // start() is called again.
                    @Override
                    public List<Map<String, Object>> apply(@NonNull Long aLong) throws Exception {
                        WanStatistics wan = configure.getWanStatistics();
                        return buildWanItems(wan);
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
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY))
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
     * Each counter falls back to "0" through resolveOrDefault. Rows come out in a fixed order that
     * differs from the read order, with the dropped-rx and dropped-tx rows placed after the
     * broadcast rows.
     */
    private List<Map<String, Object>> buildWanItems(WanStatistics wan) {
        String packetsSent = wan.packetsSent;
        String packetsReceived = wan.packetsReceived;
        String packetsDropped = wan.packetsDropped;
        String packetsDropRx = wan.packetsDroppedRx;
        String packetsDropTx = wan.packetsDroppedTx;
        String packetsUniSent = wan.packetUnicaseSent;
        String packetsUniReceive = wan.packetUnicaseReceive;
        String packetsMultiSent = wan.packetMulticastSent;
        String packetsMultiReceive = wan.packetMulticastReceive;
        String packetsBroadSent = wan.packetBroadcastSent;
        String packetsBroadReceive = wan.packetBroadcastReceive;
        // The local names are reversed relative to their sources, but each row's label follows its
        // source: byteRxTotalCount feeds the bytes-received row and byteTxTotalCount feeds the
        // bytes-sent row.
        String bytesSent = wan.byteRxTotalCount;
        String bytesReceived = wan.byteTxTotalCount;

        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> map0 = new HashMap<>();
        map0.put("item", context.getString(R.string.key_param_packets_sent));
        map0.put("value", resolveOrDefault(packetsSent, "0"));
        items.add(map0);

        Map<String, Object> map1 = new HashMap<>();
        map1.put("item", context.getString(R.string.key_param_packets_received));
        map1.put("value", resolveOrDefault(packetsReceived, "0"));
        items.add(map1);

        Map<String, Object> map2 = new HashMap<>();
        map2.put("item", context.getString(R.string.key_param_packets_droped));
        map2.put("value", resolveOrDefault(packetsDropped, "0"));
        items.add(map2);

        Map<String, Object> map3 = new HashMap<>();
        map3.put("item", context.getString(R.string.key_param_tx_unicase_pkts));
        map3.put("value", resolveOrDefault(packetsUniSent, "0"));
        items.add(map3);

        Map<String, Object> map4 = new HashMap<>();
        map4.put("item", context.getString(R.string.key_param_rx_unicase_pkts));
        map4.put("value", resolveOrDefault(packetsUniReceive, "0"));
        items.add(map4);

        Map<String, Object> map5 = new HashMap<>();
        map5.put("item", context.getString(R.string.key_param_tx_multicast_pkts));
        map5.put("value", resolveOrDefault(packetsMultiSent, "0"));
        items.add(map5);

        Map<String, Object> map6 = new HashMap<>();
        map6.put("item", context.getString(R.string.key_param_rx_multicast_pkts));
        map6.put("value", resolveOrDefault(packetsMultiReceive, "0"));
        items.add(map6);

        Map<String, Object> map7 = new HashMap<>();
        map7.put("item", context.getString(R.string.key_param_tx_broadcast_pkts));
        map7.put("value", resolveOrDefault(packetsBroadSent, "0"));
        items.add(map7);

        Map<String, Object> map8 = new HashMap<>();
        map8.put("item", context.getString(R.string.key_param_rx_broadcast_pkts));
        map8.put("value", resolveOrDefault(packetsBroadReceive, "0"));
        items.add(map8);

        Map<String, Object> map9 = new HashMap<>();
        map9.put("item", context.getString(R.string.key_param_packets_droped_rx));
        map9.put("value", resolveOrDefault(packetsDropRx, "0"));
        items.add(map9);

        Map<String, Object> map10 = new HashMap<>();
        map10.put("item", context.getString(R.string.key_param_packets_droped_tx));
        map10.put("value", resolveOrDefault(packetsDropTx, "0"));
        items.add(map10);

        Map<String, Object> map11 = new HashMap<>(); // 接收字节数
        map11.put("item", context.getString(R.string.key_param_bytes_received));
        map11.put("value", resolveOrDefault(bytesSent, "0"));
        items.add(map11);

        Map<String, Object> map12 = new HashMap<>(); // 发送字节数
        map12.put("item", context.getString(R.string.key_param_bytes_sent));
        map12.put("value", resolveOrDefault(bytesReceived, "0"));
        items.add(map12);
        return items;
    }
}
