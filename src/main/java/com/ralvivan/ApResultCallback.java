/*
 * Callback interface that receives two string values in a single call.
 */
package com.ralvivan;

public interface ApResultCallback {
    void accept(String first, String second);
}
