/*
 * Compile-time constants describing a release build with DEBUG off, plus an application id and
 * numeric version, SDK, resource and port values. All are static final primitives or Strings, so
 * the compiler copies their values into the code that uses them, and changing one takes effect
 * only after those callers are recompiled.
 */
package com.ralvivan;

public final class BuildConfig2 {
	public static final boolean DEBUG = false;
	/**
	 * CrashHandler hands the crash itself to its reporter, not only the fact of a crash.
	 */
	public static final boolean reportDetails = true;
	public static final String APPLICATION_ID = "com.ralvivan.support.baselib.common";
	
	/**
	 * Holds the same value as APPLICATION_ID; the annotation makes each use draw a deprecation
	 * warning.
	 */
	@Deprecated
	public static final String LIBRARY_PACKAGE_NAME = "com.ralvivan.support.baselib.common";
	public static final String BUILD_TYPE = "release";

	public static final String FLAVOR = "";
	public static final int VERSION_CODE = -1;
	public static final String VERSION_NAME = "";
	public static final int MIN_SDK_VERSION = 1;
	public static final int TARGET_SDK_VERSION = 6;
	public static final int RESOURCE_VERSION = 0;
	public static final int MAX_SDK_VERSION = 8;
	public static final int PORT = 6882;
}
