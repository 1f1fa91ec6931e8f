// Stand-in for the analytics SDK's usage counter of the ONU functions: counts nothing.
package com.ralvivan;

public final class UsageTracker {
    private static final UsageTracker INSTANCE = new UsageTracker();

    public static UsageTracker getInstance() {
        return INSTANCE;
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
