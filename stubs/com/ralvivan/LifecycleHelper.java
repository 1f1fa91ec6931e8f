// Stand-in for the analytics SDK's page lifecycle hooks: the real SDK reports activity pause and
// resume to its server; this one does nothing and reports nothing.
package com.ralvivan;

import android.content.Context;

public final class LifecycleHelper {
    private LifecycleHelper() {
    }

    public static void setEnabled(boolean enabled) {
    }

    public static void pause(Context context) {
    }

    public static void resume(Context context) {
    }
}
