/*
 * Static pass-through that forwards prepare and release calls, with their context and path, to
 * NativeLoader.
 */
package com.ralvivan;

import android.content.Context;

public class ResourceHelper {

    public static void prepare(Context context, String path) {
        NativeLoader.prepare(context, path);
    }

    public static void release(Context context, String path) {
        NativeLoader.release(context, path);
    }
}
