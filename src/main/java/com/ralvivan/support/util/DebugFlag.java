/*
 * Holds one process-wide debuggable flag, false until enable() forces it on or checkDebuggable
 * copies the application's FLAG_DEBUGGABLE bit.
 */
package com.ralvivan.support.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DebugFlag {
	private static boolean debuggable = false;

	public static boolean isDebuggable() {
		return debuggable;
	}

	public static void enable() {
		debuggable = true;
	}

	public static void checkDebuggable(Context context) {
		// A null ApplicationInfo yields false.
		debuggable = (context.getApplicationInfo() != null && (context
				.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}
}
