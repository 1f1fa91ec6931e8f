/*
 * Reads the device advertising ID by binding to the Play services advertising-ID service and
 * making raw Binder transactions on it. getAdvertisingId wraps fetchAdInfo, which returns early on
 * the main thread, checks that the com.android.vending package is installed, binds, and blocks in
 * BinderConnection.takeBinder until onServiceConnected hands over the IBinder through a one-slot
 * queue. AdvertisingIdProxy then writes the interface token and sends transaction codes 1 and 2
 * for the ID and the limit-tracking flag, and the service is unbound in a finally block whatever
 * the outcome.
 */
package com.ralvivan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdClient {
    /**
     * Returns null instead of throwing: null comes back when called on the main thread, and any
     * exception from the package check, binding, waiting or transactions is caught here.
     */
    public static String getAdvertisingId(Context c) {
        try {
            AdInfo adInfo = fetchAdInfo(c);

            return adInfo == null ? null : adInfo.getId();
        } catch (Exception e) {
            return null;
        }
    }

    private static AdInfo fetchAdInfo(final Context c) throws Exception {

        // Waiting on the main thread could never end, because takeBinder blocks until
        // onServiceConnected runs and Android delivers that callback on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        try {
            final PackageManager pm = c.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // rethrow lets getAdvertisingId turn that into null.
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        final BinderConnection conn = new BinderConnection();
        final Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // A false result means no connection callback will come, so failing here avoids blocking
        // forever in takeBinder.
        boolean connected = c.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        if (!connected) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // Blocks this background thread until onServiceConnected puts the binder into the
            // queue.
            final AdvertisingIdProxy pro = new AdvertisingIdProxy(conn.takeBinder());
            // The argument true is written as an int into the request of transaction 2.
            return new AdInfo(pro.getId(), pro.isLimitAdTrackingEnabled(true));
        } catch (Exception e) {
            throw e;
        } finally {
            // Unbinding in finally releases the connection even when a transaction throws.
            c.unbindService(conn);
        }
    }

    /**
     * Bridges the main-thread connection callback to the waiting caller through a queue of
     * capacity one.
     */
    private static final class BinderConnection implements ServiceConnection {
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        boolean connected = false;

        public BinderConnection() {
        }

        /**
         * @return a new Binder. This method must be called only once.
         */
        public IBinder takeBinder() throws InterruptedException {
            // The single binder is consumed by the first take, so a second call throws rather than
            // waiting on an empty queue.
            if (connected) throw new IllegalStateException();
            connected = true;
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks while the single slot is still full; an interrupt is swallowed and
                // that binder is not queued.
                binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private static final class AdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        private String getId() {
            return this.id;
        }

        public boolean isLimitAdTracking() {
            return this.limitAdTracking;
        }
    }

    /**
     * Client side of the service's Binder interface: each call fills a request Parcel with the
     * interface token and arguments, transacts with a fixed code, and reads the reply.
     */
    private static final class AdvertisingIdProxy implements IInterface {
        private IBinder remote;

        public AdvertisingIdProxy(IBinder remote) {
            this.remote = remote;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Code 1 asks for the ID; flags 0 make the call wait for the reply.
                this.remote.transact(1, data, reply, 0);
                // readException rethrows any exception the service wrote into the reply before the
                // string is read.
                reply.readException();
                id = reply.readString();
            } finally {
                // Both parcels go back to the pool on every path, including when transact throws.
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        public boolean isLimitAdTrackingEnabled(boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(flag ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                // Any nonzero int in the reply counts as true.
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }

}
