// Stand-in for the analytics SDK's own parts that its copied classes call (PageTracker,
// LatentRefreshManager, SyncIntervalPolicy, AppInitializer, CrashHandler, AndroidLogger and the id
// providers). The real SDK records page paths, events and crashes and uploads them to its server;
// this one keeps its settings and reads the device ids, but records and sends nothing.
package com.ralvivan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public final class AnalyticsSdk {
    private AnalyticsSdk() {
    }

    public static final class AnalyticsService {
        public static void init(Context context) {
            AppContextHolder.context = context.getApplicationContext();
        }
    }

    public static final class AppContextHolder {
        static Context context;

        public static Context get() {
            return context;
        }
    }

    /** Page paths are not tracked: there is no server to take them. */
    public static final class PathTracking {
        public static boolean isEnabled() {
            return false;
        }
    }

    public enum PathActions {
        PAGE_LEAVE, PAGE_END, PAGE_UNKNOWN
    }

    public static final class PathRecorder {
        public static void record(PathActions action, int flags, String separator, String[] keys,
                                  String[] values, Object extra, Object callback) {
        }
    }

    public static final class EventPayloads {
        public static JSONObject create(Context context) {
            return new JSONObject();
        }
    }

    public static final class EventDispatcher {
        public static void dispatch(Context context, int event, Object payload, Object callback) {
        }
    }

    public static final class RecordStore {
        public enum Type {
            PAGE
        }

        private static final RecordStore INSTANCE = new RecordStore();

        public static RecordStore getInstance(Context context) {
            return INSTANCE;
        }

        public void save(String sessionId, JSONObject record, Type type) {
        }
    }

    public static final class SessionManager {
        private static final SessionManager INSTANCE = new SessionManager();
        private final String sessionId = UUID.randomUUID().toString();

        public static SessionManager getInstance() {
            return INSTANCE;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    /** Nothing blocks an update here: no server sends a block. */
    public static final class LatentStore {
        private static final LatentStore INSTANCE = new LatentStore();

        public static LatentStore getInstance(Context context) {
            return INSTANCE;
        }

        public boolean isBlocked() {
            return false;
        }
    }

    /** The SDK's built-in update delay in minutes; 0 leaves the policy's own default. */
    public static final class AppDefaults {
        public static int latent;
    }

    /** A policy that takes its values from the SDK's settings. */
    public interface DefconPolicy {
        void applyConfig(SettingsStore.SettingsReader reader);
    }

    public interface SyncStateReader {
        boolean isSyncing();

        long getLastSyncTime();
    }

    /** The SDK's settings, kept in the app's shared preferences file "analytics". */
    public static final class SettingsStore {
        public interface SettingsReader {
            String get(String key, String defaultValue);
        }

        private final Context context;

        private SettingsStore(Context context) {
            this.context = context.getApplicationContext();
        }

        public static SettingsStore getInstance(Context context) {
            return new SettingsStore(context);
        }

        public SettingsReader getReader() {
            return (key, defaultValue) -> getString(context, key, defaultValue);
        }

        public static String getString(Context context, String key, String defaultValue) {
            return context.getSharedPreferences("analytics", Context.MODE_PRIVATE).getString(key, defaultValue);
        }
    }

    public static final class DelayCalculator {
        /** Spreads devices over the given minutes by their id, in milliseconds. */
        public static long calculate(int minutes, String deviceId) {
            long span = minutes * 60000L;
            return deviceId == null || span == 0 ? 0 : Math.floorMod((long) deviceId.hashCode(), span);
        }
    }

    public static final class DeviceIdUtil {
        public static String getDeviceId(Context context) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        public static String computeIdMd5(Context context) {
            String id = getDeviceId(context);
            if (id == null) {
                return null;
            }
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
                return String.format("%032x", new BigInteger(1, md5));
            } catch (Exception e) {
                return null;
            }
        }

        @SuppressLint("HardwareIds")
        @SuppressWarnings("deprecation")
        public static String getSerial() {
            return Build.SERIAL;
        }
    }

    /** One device id, stored by the SDK under its key. */
    public abstract static class IdProviderBase {
        public final String key;

        protected IdProviderBase(String key) {
            this.key = key;
        }

        public abstract String getId();
    }

    public interface LogOutput {
        void log(String tag, String message);
    }

    public interface CrashReporter {
        void onCrash(Throwable e);
    }
}
