package com.ralvivan.speedtest.bluetooth;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * 状态响应的接收方
 */
public interface BlueToothView<T extends BlueToothPresenter,
        P extends Enum> {

    /**
     * 加载数据
     *
     * @param <V> 数据类型泛型
     * @return 数据
     */
    <V> LifecycleTransformer<V> bindToLifecycle();

    /**
     * 加载数据
     *
     * @param lifecycleEvent 生命周期事件
     * @param <V>            数据类型泛型
     * @return 数据
     */
    <V> LifecycleTransformer<V> bindUntilEvent(@NonNull ActivityEvent lifecycleEvent);

    /**
     * 绑定控制器
     * @param presenter 控制器
     */
    void setPresenter(T presenter);

    /**
     * The color is a resolved color value, not a resource id; the status text has the device
     * address, then CR LF, then the state text.
     */
    void showStatus(int color, String status);
    /**
     * Callers follow this with showStatus, so the status line is always updated after it.
     */
    void showConnected();
    void showDisconnected();


}
