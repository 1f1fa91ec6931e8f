/*
 * Resolves color state lists and drawables for a Context, with its own inflation path below API
 * 23. On older devices getColorStateList first checks a per-Context cache keyed by resource id. On
 * a miss it inflates through inflateColorStateList and stores the result with
 * addCachedColorStateList; if nothing is inflated it falls back to ContextCompat. Each cache entry
 * keeps the Configuration it was built under, so a lookup after a configuration change drops that
 * entry. The cache is shared by all threads behind one lock, while the TypedValue used to inspect
 * resources is per thread.
 */
package com.ralvivan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.WeakHashMap;

@SuppressLint({"RestrictedAPI"})
public final class AppCompatResources {
    private static final String TAG = "AppCompatResources";
    // One TypedValue per thread, reused by isColorResource so each check avoids an allocation;
    // getValue overwrites it on every call, so its contents are only meaningful right after that
    // call.
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    // Weak keys let a Context be collected while it is still cached; each Context maps resource
    // ids to entries inflated for it.
    private static final WeakHashMap<Context, SparseArray<AppCompatResources.ColorStateListCacheEntry>> colorStateListCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    private AppCompatResources() {
    }

    @Nullable
    private static ColorStateList getCachedColorStateList(@NonNull Context context, @ColorRes int resId) {
        // WeakHashMap and SparseArray are not thread safe, so every read and write of the cache
        // goes through cacheLock.
        synchronized(cacheLock) {
            SparseArray<AppCompatResources.ColorStateListCacheEntry> entries = colorStateListCache.get(context);
            if(entries != null && entries.size() > 0) {
                AppCompatResources.ColorStateListCacheEntry entry = entries.get(resId);
                if(entry != null) {
                    // An entry is valid only under the configuration it was inflated with; for
                    // example, after a night mode switch the configurations differ, so the entry
                    // is removed and null makes the caller inflate again.
                    if(entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }

                    entries.remove(resId);
                }
            }

            return null;
        }
    }

    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        // From API 23 the framework resolves themed color lists itself, so the cache is bypassed.
        if(Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        } else {
            ColorStateList csl = getCachedColorStateList(context, resId);
            if(csl != null) {
                return csl;
            } else {
                csl = inflateColorStateList(context, resId);
                if(csl != null) {
                    addCachedColorStateList(context, resId, csl);
                    return csl;
                } else {
                    // Reached when the resource is a plain color or inflation failed.
                    return ContextCompat.getColorStateList(context, resId);
                }
            }
        }
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        // Drawable lookup is delegated entirely to ResourceManagerInternal; nothing is cached
        // here.
        return androidx.appcompat.widget.ResourceManagerInternal.get().getDrawable(context, resId);
    }

    @Nullable
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color value has no XML to parse, so null sends getColorStateList to the
        // ContextCompat fallback.
        if(isColorResource(context, resId)) {
            return null;
        } else {
            Resources r = context.getResources();
            XmlResourceParser xml = r.getXml(resId);

            try {
                return androidx.core.content.res.ColorStateListInflaterCompat.createFromXml(r, xml, context.getTheme());
            } catch (Exception e) {
                // Any parse failure yields null instead of propagating, which also triggers the
                // fallback.
                Log.e(TAG, "Failed to inflate ColorStateList, leaving it to the framework", e);
                return null;
            }
        }
    }

    private static boolean isColorResource(@NonNull Context context, @ColorRes int resId) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        r.getValue(resId, value, true);
        // Types 28 to 31 are the TypedValue integer color types, TYPE_FIRST_COLOR_INT through
        // TYPE_LAST_COLOR_INT; resolveRefs true follows references before the type is checked.
        return value.type >= 28 && value.type <= 31;
    }

    private static void addCachedColorStateList(@NonNull Context context, @ColorRes int resId, @NonNull ColorStateList csl) {
        synchronized(cacheLock) {
            SparseArray<AppCompatResources.ColorStateListCacheEntry> entries = colorStateListCache.get(context);
            if(entries == null) {
                entries = new SparseArray<>();
                colorStateListCache.put(context, entries);
            }

            // append acts like put when resId is not the largest key, so a repeated id replaces
            // its old entry.
            entries.append(resId, new AppCompatResources.ColorStateListCacheEntry(csl, context.getResources().getConfiguration()));
        }
    }

    @NonNull
    private static TypedValue getTypedValue() {
        TypedValue tv = typedValueCache.get();
        if(tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }

        return tv;
    }

    private static class ColorStateListCacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateListCacheEntry(@NonNull ColorStateList csl, @NonNull Configuration config) {
            this.colorStateList = csl;
            this.configuration = config;
        }
    }
}
