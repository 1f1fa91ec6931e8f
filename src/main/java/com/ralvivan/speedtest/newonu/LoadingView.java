package com.ralvivan.speedtest.newonu;

import androidx.annotation.h0;

import com.ralvivan.StateStream;

/**
 * @param <T> 期望实现的接口，一般为Controller
 */
public interface LoadingView<T extends Startable, P extends Enum> {
    /**
     * @param <V> 展示结果类型
     * @return 长期等待状态持有
     */
    <V> StateStream<V> getResult();

    <V> StateStream<V> getResultFor(@h0 P id);

    /**
     * @param t 挂载Controller
     */
    void attach(T t);

    /**
     * Same argument meanings as BaseFragment.showAlertDialog, which forwards them to the activity.
     */
    void showAlertDialog(String errorMessage, boolean isFinish, boolean showResetButton);

    void showProgressDialog(int stringRes);

    void hideProgressDialog();
}
