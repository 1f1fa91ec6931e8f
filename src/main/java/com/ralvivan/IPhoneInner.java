/*
 * Declares the handset operations the tester drives; all but setRingListener and close may fail
 * with IOException, and dial can also time out.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StPhone;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * The tester's handset: powered and opened, reset, put on or off hook, dialed key by key; the
 * line states it reports go to the ring listener.
 */
public interface IPhoneInner {
    void open() throws IOException;

    void reset() throws IOException;

    boolean setOffHook(boolean offHook) throws IOException;

    boolean dial(int key) throws IOException, TimeoutException;

    void setRingListener(StPhone.RingListener listener);

    void close();
}
