/*
 * Describes a barcode scanner. It is set up and torn down with init and uninit and driven with
 * trigScan and stopScan. readData and awaitResult may block until interrupted, and ScanSettings
 * exposes contrast, brightness and exposure.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;

public interface ScannerState {

    int getErrorCode();

    boolean awaitResult() throws InterruptedException;

    boolean init() throws IllegalStateException;

    void uninit();


    void trigScan() ;

    void stopScan() ;

    int getScanCount();

    ByteSource readData() throws InterruptedException;

    ScannerStatus getStatus();

    StBarcodeScanner.BarcodeScannerModel getModel();

    ScanSettings getSettings();

    interface ByteSource {
        byte[] getBytes();

        abstract class ByteSourceFactory {

            private ByteSourceFactory() {
            }

            /**
             * Returns the wrapped array itself rather than a copy, so later changes to it show
             * through getBytes.
             */
            static ByteSource wrap(final byte[] bytes) {
                return new ByteSource() {
                    @Override
                    public byte[] getBytes() {
                        return bytes;
                    }
                };
            }

        }
    }

    interface ScanSettings {

        int getContrast();

        void setContrast(int value);

        int getBrightness();

        void setBrightness(int value);

        int getExposure();

        void setExposure(int value);
    }

    enum ScannerStatus {
        Initing, Inited, Uniniting, Uninited

    }

}
