/*
 * Maps a sync level from 0 to 3 onto interval lengths. Level 0 turns syncing off and both
 * intervals return 0. Levels 1, 2 and 3 give 4, 8 and 24 hours, and any non-zero level gives a
 * 5-minute short interval. The level is read from the "defcon" setting when the singleton is first
 * made, and applyConfig can change it later.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.AnalyticsSdk.DefconPolicy;
import com.ralvivan.AnalyticsSdk.SettingsStore;

/**
 * 同步间隔策略 <br>
 * <p>
 * 该版本直接用间隔级别。
 */
public class SyncIntervalPolicy implements DefconPolicy {

    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_LOW = 1;
    private static final int LEVEL_MEDIUM = 2;
    private static final int LEVEL_HIGH = 3;

    /**
     * These are int products widened to long; the largest, 86,400,000 ms for 24 hours, stays below
     * 2^31, so none overflows.
     */
    private static final long INTERVAL_4_HOURS = 4 * 60 * 60 * 1000;
    private static final long INTERVAL_8_HOURS = 8 * 60 * 60 * 1000;
    private static final long INTERVAL_24_HOURS = 24 * 60 * 60 * 1000;

    private static SyncIntervalPolicy instance;

    private int level;

    private SyncIntervalPolicy() {
        level = LEVEL_NONE;
    }

    /**
     * Level is read once from prefs on first call; later pref changes are applied only through
     * applyConfig().
     */
    public static synchronized SyncIntervalPolicy getInstance(Context c) {
        if (instance == null) {
            instance = new SyncIntervalPolicy();
            // 提取配置
            String s = SettingsStore.getString(c, "defcon", "0");
            // A non-numeric stored value throws NumberFormatException from Integer.valueOf;
            // numbers outside 0..3 are ignored by setLevel, which leaves level at 0.
            instance.setLevel(Integer.valueOf(s));
        }
        return instance;
    }

    public long getIntervalMillis() {
        switch (level) {
            case LEVEL_LOW:
                return INTERVAL_4_HOURS;
            case LEVEL_MEDIUM:
                return INTERVAL_8_HOURS;
            case LEVEL_HIGH:
                return INTERVAL_24_HOURS;
        }
        return 0;
    }

    /**
     * Returns 短间隔毫秒数。
     */
    public long getShortIntervalMillis() {
        return level == LEVEL_NONE ? 0 : 5 * 60 * 1000;
    }

    public boolean isEnabled() {
        return level != LEVEL_NONE;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int newLevel) {
        // Values outside 0..3 leave the current level as it was. Example: 5 changes nothing.
        if (newLevel < 0 || newLevel > 3) {
            return;
        }
        level = newLevel;
    }

    @Override
    public void applyConfig(SettingsStore.SettingsReader settings) {

        int newLevel = Integer.valueOf(settings.get("defcon", String.valueOf(LEVEL_NONE)));

        setLevel(newLevel);
    }
}
