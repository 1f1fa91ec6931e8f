// Stand-in for the native loader that ResourceHelper forwards to: the real one readies a native
// library's files at a path; there is no native code here, so this one only keeps which paths are
// prepared until they are released.
package com.ralvivan;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class NativeLoader {
    private static final Set<String> prepared = new HashSet<>();

    private NativeLoader() {
    }

    public static synchronized void prepare(Context context, String path) {
        prepared.add(path);
    }

    public static synchronized void release(Context context, String path) {
        prepared.remove(path);
    }
}
