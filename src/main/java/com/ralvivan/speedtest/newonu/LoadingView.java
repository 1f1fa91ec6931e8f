/*
 * Contract a screen offers its controller: Rx lifecycle binding keyed by the event enum P,
 * attaching a Startable controller, and alert and progress dialogs.
 */
package com.ralvivan.speedtest.newonu;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle3.LifecycleTransformer;

/**
 * @param <T> 期望实现的接口，一般为Controller
 */
public interface LoadingView<T extends Startable, P extends Enum> {
    /**
     * @param <V> 展示结果类型
     * @return 长期等待状态持有
     */
    <V> LifecycleTransformer<V> bindToLifecycle();

    <V> LifecycleTransformer<V> bindUntilEvent(@NonNull P id);

    /**
     * @param t 挂载Controller
     */
    void setPresenter(T t);

    /**
     * BaseOnuController calls this with isFinish and showResetButton both true after a connection
     * error.
     */
    void showAlertDialog(String errorMessage, boolean isFinish, boolean showResetButton);

    void showProgressDialog(int stringRes);

    void hideProgressDialog();
}
