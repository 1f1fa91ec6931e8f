/*
 * Daemon reader loop. Each pass blocks in the scanner's readData until a whole code arrives, then
 * wraps the bytes in a BsmUnknownBarcode for the current listener.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner.ScannerModelDefault;

/**
 * Hands each code the scanner reads to the model's listener, until interrupted.
 */
final class ScannerListenerThread extends Thread {
    private final BarcodeScannerHolder.DefaultScannerModel model;

    ScannerListenerThread(BarcodeScannerHolder.DefaultScannerModel model) {
        super("ScannerListener");
        this.model = model;
        // A daemon thread, so it never keeps the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                // Blocks; an interrupt while waiting throws InterruptedException, which ends the
                // loop.
                final byte[] bytes = model.module.getScanner().readData().getBytes();
                // Read afresh on each pass, so a listener set or cleared later applies to the next
                // code; with no listener, the code is dropped.
                ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener listener = model.unknownBarcodeListener;
                if (listener != null) {
                    listener.onNewBarcodeScanned(new ScannerModelDefault.BsmUnknownBarcode() {
                        @Override
                        public byte[] getBarcodeBytes() {
                            // bytes is a new final local on each pass, so every barcode object
                            // keeps its own code.
                            return bytes;
                        }
                    });
                }
            }
        } catch (InterruptedException e) {
            // uninit
        }
    }
}
