/*
 * Decides when a refresh is due from the time since the last sync, and records the delay to apply.
 * getInstance creates one shared instance and applies the stored settings once. checkAndMarkDue
 * then marks a pending refresh, which getLatentResult and getElapsedMs describe until clearPending
 * is called. latentResult, elapsedMs and pending are written together under lock.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.AnalyticsSdk.AppDefaults;
import com.ralvivan.AnalyticsSdk.DefconPolicy;
import com.ralvivan.AnalyticsSdk.DelayCalculator;
import com.ralvivan.AnalyticsSdk.DeviceIdUtil;
import com.ralvivan.AnalyticsSdk.LatentStore;
import com.ralvivan.AnalyticsSdk.SettingsStore;
import com.ralvivan.AnalyticsSdk.SyncStateReader;

/**
 * 更新管理器 - 管理更新间隔和延迟计算（单例模式）
 */
public class LatentRefreshManager implements DefconPolicy {

    private static LatentRefreshManager instance;
    private final int maxLatentHours = 15 * 24; //超过15天则强制更新
    private final int minLatentHours = 36; //更新间隔下限
    private final int minLatentValue = 1; //latent最小值
    private final int maxLatentMinutes = 30 * 60; //latent最大值
    private final long msPerHour = 60 * 60 * 1000;
    /**
     * 360 hours is 1,296,000,000 ms; the int hours are widened to long by multiplying with
     * msPerHour.
     */
    private final long maxIntervalMs = maxLatentHours * msPerHour; // 超过此间隔检查更新 (360小时)
    /**
     * 36 hours is 129,600,000 ms, the shorter threshold checked second.
     */
    private final long oneDayAndHalfMs = minLatentHours * msPerHour; // 长期未同步强制更新 (36小时)
    private final int halfHourMs = 30 * 60 * 1000; // latent最大值
    private final int defaultLatent = 10; //若配置为0，则取AppDefaults.latent，若AppDefaults.latent无效，则取默认值10
    private long intervalMs = maxIntervalMs; // 可配置的间隔时间
    private int latentMinutes = defaultLatent; //最终更新延迟

    private long latentResult = 0; // 更新延迟结果
    private long elapsedMs = 0; // 距上次更新间隔
    private boolean pending = false;
    private Object lock = new Object();
    private Context context;
    private LatentStore latentStore;

    private SyncStateReader syncState;

    private LatentRefreshManager(Context context, SyncStateReader sw) {
        this.context = context;
        latentStore = LatentStore.getInstance(context);
        syncState = sw;
    }

    public static synchronized LatentRefreshManager getInstance(Context context, SyncStateReader sw) {
        if (instance == null) {
            instance = new LatentRefreshManager(context, sw);
            SettingsStore settingsStore = SettingsStore.getInstance(context);
            // Settings are applied only on first creation; later calls ignore their context and
            // reader arguments.
            instance.applyConfig(settingsStore.getReader());
        }
        return instance;
    }

    public long getElapsedMs() {
        return elapsedMs;
    }

    /**
     * 获取未处理的更新状态
     */
    public boolean isPending() {
        synchronized (lock) {
            return pending;
        }
    }

    /**
     * 清除更新状态
     */
    public void clearPending() {
        synchronized (lock) {
            pending = false;
        }
    }

    /**
     * 检查是否需要更新
     *
     * @return 是否需要更新
     */
    public boolean checkAndMarkDue() {

        // A blocked store, a sync in progress or an already pending refresh each suppress a new
        // mark.
        if (latentStore.isBlocked())
            return false;

        if (syncState.isSyncing())
            return false;

        synchronized (lock) {
            if (pending)
                return false;
        }

        long lastTime = syncState.getLastSyncTime();

        long interval = System.currentTimeMillis() - lastTime;

        // Example with default settings: 400 hours since the last sync exceeds 360, so the delay
        // is computed from latentMinutes and the device id. 40 hours exceeds only 36, so
        // latentResult is 0. 20 hours returns false. A last sync time of 0 gives a huge interval
        // and takes the first branch.
        if (interval > intervalMs) {

            String did = DeviceIdUtil.getDeviceId(context);

            synchronized (lock) {
                latentResult = DelayCalculator.calculate(latentMinutes, did);
                elapsedMs = interval;
                pending = true;
                return true;
            }
        } else if (interval > oneDayAndHalfMs) {
            synchronized (lock) {
                latentResult = 0;
                elapsedMs = interval;
                pending = true;
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取更新延迟结果
     */
    public long getLatentResult() {
        synchronized (lock) {
            return latentResult;
        }
    }

    @Override
    public void applyConfig(SettingsStore.SettingsReader reader) {
        // A non-numeric setting makes Integer.valueOf throw NumberFormatException.
        int hours = Integer.valueOf(reader.get("latent_hours", String.valueOf(maxLatentHours)));

        // Hours at or below 36 are not accepted and fall back to 360; for example, 24 gives 360
        // hours, while 48 gives 48.
        int latentHours = (hours > minLatentHours) ? hours : maxLatentHours;
        intervalMs = latentHours * msPerHour;
        int latent = Integer.valueOf(reader.get("latent", "0"));
        // Values below 1 or above 1800 minutes count as unset. Unset takes AppDefaults.latent if
        // it lies in 1 to 1800, otherwise 10.
        if (latent < minLatentValue || latent > maxLatentMinutes)
            latent = 0;
        if (latent == 0) {
            if (AppDefaults.latent > 0 && AppDefaults.latent <= maxLatentMinutes)
                latentMinutes = (int) AppDefaults.latent;
            else
                latentMinutes = defaultLatent;
        } else
            latentMinutes = latent;
    }
}
