/*
 * Holds one process-wide wrapper around the ScannerCore for a scanner model and hands out a typed
 * adapter to it. getInstance builds the holder on its first call. getScannerAs then creates the
 * DefaultScannerModel adapter once, and only when it is asked for
 * StBarcodeScanner.ScannerModelDefault while the core reports that model; later calls return the
 * cached adapter. The adapter's init runs the core init and then replaces its listener thread,
 * uninit stops that thread and the core, and trigScan and stopScan need the core to be in the
 * Inited state.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.util.DebugLog;

public class BarcodeScannerHolder {


    /**
     * Synchronized so that only one holder is ever built. The first call fixes the model, and
     * later calls return that same holder whatever model they pass.
     */
    public static synchronized BarcodeScannerHolder getInstance(
            StBarcodeScanner.BarcodeScannerModel specifiedModel)
    {
        if (null == instance)
        {
            instance = new BarcodeScannerHolder(specifiedModel);
        }
        return instance;
    }



    /**
     * Taken once from ScannerCore.getInstance and passed to the adapter, so the holder and the
     * adapter drive the same core.
     */
    private final ScannerCore       module;
    /**
     * Cached adapter, null until the first successful getScannerAs; after that every call is
     * checked against it.
     */
    private Object scannerInterface;

    private static BarcodeScannerHolder     instance;

    private static final String         TAG                                     = "StScannerBase";

    private BarcodeScannerHolder(
            StBarcodeScanner.BarcodeScannerModel specifiedModel)
    {
        this.module = ScannerCore.getInstance(specifiedModel);
    }

    public StBarcodeScanner.BarcodeScannerModel getModel()
    {
        return module.getScanner().getModel();
    }

    /**
     * A null type throws at once. On later calls, any type the cached adapter is an instance of
     * works, including its base class; the first call accepts only the exact default-model class.
     */
    public final <BarcodeScannerModelX> BarcodeScannerModelX getScannerAs(
            Class<BarcodeScannerModelX> type)
    {
        if (type == null)
        {
            throw new IllegalArgumentException();
        }
        if (scannerInterface == null)
        {
            // The class check is exact equality, so a subclass or superclass of
            // ScannerModelDefault falls to the else branch and throws.
            if (type.equals(StBarcodeScanner.ScannerModelDefault.class))
            {
                // Even with the right class, the adapter is only created when the core's scanner
                // reports ScannerModelDefault; any other model throws and leaves the cache empty,
                // so a later call tries again.
                switch (this.module.getScanner().getModel())
                {
                    case ScannerModelDefault:
                        this.scannerInterface =  type.cast(
                             new    DefaultScannerModel(this.module));
                        return (BarcodeScannerModelX)this.scannerInterface;
                    default:
                        throw new IllegalArgumentException();
                }
            }
            else
            {
                if (DebugLog.isEnabled())
                {
                    DebugLog.warn(TAG, "getBarcodeScannerInterfaceAs:"
                            + type.getName());
                }
                throw new IllegalArgumentException("current");
            }

        }
        else
        {
            // A type that does not match the cached adapter throws instead of returning null.
            if (!type.isInstance(scannerInterface))
            {
                throw new IllegalArgumentException();
            }
            return type.cast(scannerInterface);
        }
    }

    final class DefaultScannerModel extends StBarcodeScanner.ScannerModelDefault
    {

        final ScannerCore module;

        BsmUnknownOnNewBarcodeScannedListener unknownBarcodeListener;
        /**
         * Holds one listener thread per successful init; each init replaces it.
         */
        private Thread             listenerThread;

        @Override
        public boolean isInited()
        {
            return (module.getScanner().getStatus() == ScannerState.ScannerStatus.Inited);
        }

        @Override
        public boolean init() throws InterruptedException
        {
            // The interrupt check runs before the core is touched, so an interrupted caller does
            // not start a hardware init; isInterrupted leaves the flag set.
            if (Thread.currentThread().isInterrupted())
            {
                throw new InterruptedException();
            }
            boolean done =module.getScanner().init();
            // When the core init fails, the method returns false and leaves any old listener
            // thread running.
            if (!done)
            {
                return false;
            }



            { // 结束已有的监听线程
                // The old thread is interrupted and joined before the new one starts, so this
                // adapter never runs two listener threads. If the join is itself interrupted, the
                // method throws with the core already initialised and starts no new thread.
                if (listenerThread != null && listenerThread.isAlive())
                {
                    listenerThread.interrupt();
                    try
                    {
                        listenerThread.join();
                    }
                    catch (InterruptedException e)
                    {

                        {
                            if (DebugLog.isEnabled())
                                e.printStackTrace();
                        }
                        throw new InterruptedException();
                    }
                }
                // The listener thread gets this adapter, which gives it the core and the
                // unknown-barcode listener set on it.
                listenerThread = new ScannerListenerThread(this);
                listenerThread.start();
            }

            return done;

        }



        @Override
        public void uninit()
        {
            // Only interrupts the thread and does not wait; the reference stays, and the next init
            // joins it if it is still alive.
            if (this.listenerThread != null)
            {
                this.listenerThread.interrupt();
            }
            module.getScanner().uninit();
        }

        @Override
        public boolean trigScan()
        {
            // Throws IllegalStateException unless the core status is Inited; otherwise it forwards
            // the call and always reports true.
            if (!isInited())
            {
                throw new IllegalStateException();
            }
            module.getScanner().trigScan();
            return true;
        }

        @Override
        public boolean stopScan() throws IllegalStateException
        {
            if (!isInited())
            {
                throw new IllegalStateException();
            }
            module.getScanner().stopScan();
            return true;
        }

        /**
         * Private, so getScannerAs is the only place this adapter is created.
         */
        private DefaultScannerModel(ScannerCore module)
        {
            this.module = module;
        }

        @Override
        public void setBsmUnknownOnNewBarcodeScannedListener(BsmUnknownOnNewBarcodeScannedListener listener)
        {
            this.unknownBarcodeListener = listener;
        }

    }
}
