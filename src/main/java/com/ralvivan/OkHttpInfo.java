/*
 * Supplies a fixed okhttp version string; the private constructor blocks instantiation.
 */
package com.ralvivan;

public final class OkHttpInfo {
  private OkHttpInfo() {
  }

  public static String getVersion() {
    return "okhttp/3.12.3";
  }
}
