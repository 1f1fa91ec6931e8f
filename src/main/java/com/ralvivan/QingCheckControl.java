/*
 * Drives the Qing-check module. init prepares it, and powerOn registers the callback that later
 * check outcomes arrive through, so powerOn comes before startCheck; the blocking calls can be
 * interrupted.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.QingCheckApi;

/**
 * The box's Qing-check module as QingCheckApi drives it (implemented by QingCheckManager); the
 * outcomes arrive through the callback given to powerOn.
 */
public interface QingCheckControl {

    void init();

    boolean powerOn(QingCheckApi.QingCheckResultCallback callback) throws InterruptedException;

    boolean powerOff() throws InterruptedException;

    boolean startCheck() throws InterruptedException;
}
