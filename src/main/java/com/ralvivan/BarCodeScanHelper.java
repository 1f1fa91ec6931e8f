/*
 * Drives the scanner's power and its reads. The calls that wait may throw InterruptedException;
 * trigger does not wait.
 */
package com.ralvivan;

/**
 * The box's barcode scanner as BarCodeScanApi drives it; read codes and power states go to the
 * callback the implementation was made with.
 */
public interface BarCodeScanHelper {

    boolean start() throws InterruptedException;

    boolean startInterior() throws InterruptedException;

    /**
     * Triggers a read and waits for it.
     *
     * @return the code read, or "" when none was read
     */
    String synTrigger() throws InterruptedException;

    /**
     * Triggers a read; the code goes to the callback.
     */
    void trigger();

    /**
     * Powers the scanner off; true when that was done.
     */
    boolean close() throws InterruptedException;
}
