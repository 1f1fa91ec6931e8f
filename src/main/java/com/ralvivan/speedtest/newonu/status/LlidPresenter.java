/*
 * Polls the ONU's LLID-related values once a second on an io thread and shows them on the main
 * thread as three label/value rows. start() first disposes any running poll, so calling it twice
 * still leaves only one timer. stop() disposes the poll, and the binding to the view also ends the
 * stream when the fragment reaches STOP. Both methods are synchronized, so calls from different
 * threads do not race on the disposable field. Each tick builds a fresh list, which the view shows
 * before closing its progress dialog.
 */
package com.ralvivan.speedtest.newonu.status;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseOnuController;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter for the LLID page: polls the ONU's PON channels (LLID, GEM ports, T-CONTs) once a
 * second into rows with an "item" label and a "value".
 */
final class LlidPresenter extends BaseOnuController implements StatusContract.Presenter {
    private static final String TAG = "LlidPresenter";
    private final StatusContract.View2 view;
    /**
     * The running poll, or null when none runs; only start and stop read or write it.
     */
    private Disposable disposable;

    LlidPresenter(StatusContract.View2 view, Context context) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public synchronized void start() {
        stop();
        // interval emits its first tick after one second, not at once, so the progress dialog
        // stays open until then.
        disposable = Observable.interval(1L, TimeUnit.SECONDS)
                .map(new Function<Long, List<Map<String, Object>>>() {
                    @Override
                    public List<Map<String, Object>> apply(Long tick) throws Exception {
                        // configure comes from BaseOnuController. A read that throws ends the
                        // whole stream through the error consumer, and polling does not resume
                        // until start is called again.
                        LLIDReleated llid = configure.getLLIDReleated();
                        List<Map<String, Object>> items = new ArrayList<>();
                        items.add(row(R.string.key_param_llid, llid.LLID));
                        items.add(row(R.string.key_param_gemport, llid.GEMPORT));
                        items.add(row(R.string.key_param_tconts, llid.TCONTS));
                        return items;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<List<Map<String, Object>>>bindUntilEvent(FragmentEvent.STOP))
                .subscribe(new Consumer<List<Map<String, Object>>>() {
                    @Override
                    public void accept(List<Map<String, Object>> items) {
                        view.showItems(items);
                        view.hideProgressDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.e(TAG, "onError: ", throwable);
                        view.hideProgressDialog();
                    }
                });
    }

    @Override
    public synchronized void stop() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * item is a string resource id, looked up through context. The keys "item" and "value" are the
     * ones OnuLinkAdapter binds.
     */
    private Map<String, Object> row(int item, String value) {
        Map<String, Object> row = new HashMap<>();
        row.put("item", context.getString(item));
        // Null or empty values show as "--", so an LLID of "" appears as "--".
        row.put("value", TextUtils.isEmpty(value) ? "--" : value);
        return row;
    }
}
