/*
 * Connects scanner code to a barcode power service through Lpc, with one side serving power-state
 * requests and the other calling them. On the calling side, ScannerPowerDownFacade runs a daemon
 * thread that creates a DelayPowerDownClient, attaches it, publishes it in the client field and
 * replaces it whenever the connection drops. Each public facade method takes a snapshot of that
 * field and forwards one call, turning a missing client or a caught exception into null or false.
 * On the serving side, DelayPowerDownServer looks up each request's PowerDownMethod id and hands
 * it to a caller-supplied PowerOperations. Both sides share powerServiceName and the numeric
 * method ids.
 */
package com.ralvivan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.os.SystemClock;

import com.ralvivan.support.util.CommandTransceiver.ByteUtils;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BarcodeDelayPowerDown {
    /**
     * Passed to both Lpc.Server.create and Lpc.Client.create below; the two sides use this one
     * constant so they name the same endpoint.
     */
    private static final String powerServiceName="com.ralvivan.support.barcode.framework.power";
    /**
     * Entry point for callers: one lazily created instance whose methods are synchronized and
     * return null or false, never an exception, when no connected client is available or a caught
     * call fails.
     */
    public static final class ScannerPowerDownFacade{
        private static final String logTag="ScannerDelayPowerDownClientFacade";
        private static final String launcherAction = "Intent_Action_Senter_Broadcast_SysEmbeded_BarcodeCooperator_BarcodeServices_Launcher";
        private static final String serviceAction = "Intent_Action_Senter_Service_SysEmbeded_BarcodeCooperator_BarcodeService";

                /**
                 * Returns an explicit intent for the service action, or null when not exactly one
                 * service answers it.
                 */
                public static Intent createServiceIntent(Context context) {
                    return resolveIntent(context, new Intent(serviceAction));
                }
                /**
                 * Resolved the same way as the service action, so it too is matched against
                 * services by queryIntentServices, not against broadcast receivers.
                 */
                public static Intent createLauncherIntent(Context context) {
                    return resolveIntent(context, new Intent(launcherAction));
                }
                // Binds the action to its single matching service, or returns null when there is none or several
                private static Intent resolveIntent(Context context, Intent baseIntent) {
                    final PackageManager packageManager = context.getPackageManager();
                    // Flag 0 asks for the default match with no extra query options.
                    final List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(baseIntent, 0);
                    if (resolveInfos.size() != 1)
                        return null;
                    final ResolveInfo resolveInfo = resolveInfos.get(0);
                    final String packageName = resolveInfo.serviceInfo.packageName;
                    if (DebugLog.isEnabled())
                        DebugLog.debug(logTag, "packageName:" + packageName);
                    final String className = resolveInfo.serviceInfo.name;
                    if (DebugLog.isEnabled())
                        DebugLog.debug(logTag, "name:" + className);
                    // Copying the base intent keeps its action while pinning it to the one
                    // resolved component, so the returned intent is explicit.
                    final ComponentName component = new ComponentName(packageName, className);
                    final Intent intrnal = new Intent(baseIntent);
                    intrnal.setComponent(component);
                    return intrnal;
                }
        /**
         * Singleton slot, filled only by getInstance and never reset once set.
         */
        private static ScannerPowerDownFacade instance = null;
                    /**
                     * The first call creates the instance and starts its attach thread, which can
                     * hold this caller for up to about 100 ms; later calls return the same object.
                     */
                    public static ScannerPowerDownFacade getInstance(){
                        if (instance == null){
                            instance=new ScannerPowerDownFacade();
                            instance.startAttachThread();
                          }
                            return instance;
                    }

                    /**
                     * Current attached client, written by the attach thread and read by each
                     * facade method; null while no connection is up. Methods copy it to a local
                     * first because the thread can replace or clear it at any moment without
                     * taking the facade lock.
                     */
                    private DelayPowerDownClient client;
                    /**
                     * Set once by startAttachThread; a second start throws IllegalStateException.
                     */
                    private Thread attachThread = null;
                    /**
                     * Starts the reconnect loop, then waits briefly so that a service already
                     * running can be attached before getInstance returns.
                     */
                    private synchronized void startAttachThread(){
                    if(attachThread!=null)throw  new  IllegalStateException();

                    // Set, with waiters notified, only when attach succeeds on the first try; the
                    // retry path publishes the client without touching it. It is never reset, so
                    // later reconnections leave it as it is.
                    final AtomicBoolean attached = new AtomicBoolean(false);
                    // Background loop that keeps (re)attaching to the power service
                    final Thread thread = new Thread (){
                        public void run(){
                            while(true){
                                // A new client on each pass, because attach throws
                                // IllegalStateException on a client that is already connected and
                                // the previous one is closed in finally.
                                final DelayPowerDownClient client = DelayPowerDownClient.create();
                                try{
                                    if(client.attach()){
                                        if (DebugLog.isEnabled())DebugLog.debug(logTag,"tryAttach: connected");
                                        ScannerPowerDownFacade.this.client =client;
                                        // Setting and notifying under the same monitor the starter
                                        // waits on means the notify cannot fall between the
                                        // starter's check of the flag and its wait.
                                        synchronized (attached){
                                            attached.set(true);
                                            attached.notifyAll();
                                        }
                                    }else {
                                        // Polls the same client once a second until the service
                                        // accepts it, so this branch sleeps rather than spins
                                        // while the service is absent.
                                        while (!client.attach()) {
                                            if (DebugLog.isEnabled()) DebugLog.debug(logTag, "tryAttach: failed");
                                            SystemClock.sleep(1000);
                                        }
                                        ScannerPowerDownFacade.this.client = client;
                                    }
                                    if(DebugLog.isEnabled())DebugLog.debug(logTag,"tryAttach: ok");
                                    // Holds the connection by polling once a second; the loop ends
                                    // when the link drops, including after a facade method closes
                                    // the client on IOException.
                                    while(client.isConnected()){
                                        SystemClock.sleep(1000);
                                    }
                                    if(DebugLog.isEnabled())DebugLog.debug(logTag,"disattached");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }finally {
                                    // Runs on every exit, normal or exceptional: clearing the
                                    // field first makes facade methods see null rather than a
                                    // closing client, then the outer loop starts over with a new
                                    // one.
                                    ScannerPowerDownFacade.this.client = null;
                                    client.close();
                                }
                            }

                        }
                    }
                    ;
                    // Daemon, so this endless loop does not keep the JVM alive on its own.
                    thread.setDaemon(true);
                    thread.start();
                    if(DebugLog.isEnabled())DebugLog.debug(logTag,"start");
                    attachThread=thread;
                    // Give the first attach attempt a short moment to succeed
                    synchronized (attached){
                        // Waits at most 100 ms; if the first attach fails or takes longer,
                        // getInstance returns with client still null, and the facade methods
                        // return null or false until the thread attaches.
                        if(!attached.get()) {
                            try {
                                attached.wait(100);
                            } catch (InterruptedException e) {
                                if (DebugLog.isEnabled())e.printStackTrace();
                                // Restores the interrupt flag that catching InterruptedException
                                // cleared, so the caller can still see it.
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    if(DebugLog.isEnabled())DebugLog.debug(logTag,"start:tried"+attached.get()+"  isAttached:"+(this.client==null?false:true));
                }
                /**
                 * Returns the service's power state, true or false, or null when no client is
                 * connected, the reply carries no data, or one of the caught exceptions occurs.
                 */
                public synchronized Boolean isPowerOn4() {
                    final DelayPowerDownClient barcodeDelayPowerDownClient = client;
                    if(barcodeDelayPowerDownClient!=null&& barcodeDelayPowerDownClient.isConnected()){
                        try{
                            final Boolean poweronFlag;
                            poweronFlag = barcodeDelayPowerDownClient.isPowerOn();
                            return poweronFlag;
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }catch (IOException e){
                            e.printStackTrace();
                            // Closing on IOException makes isConnected false, so the attach thread
                            // leaves its polling loop, clears the field and reconnects with a new
                            // client.
                            barcodeDelayPowerDownClient.close();
                        }catch (InterruptedException e){
                            if(DebugLog.isEnabled())e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }catch (TimeoutException e){
                            e.printStackTrace();
                        }
                    }else{
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"isPowerOn:barcodeDelayPowerDownClient==null");
                    }
                    return null;
                }
                /**
                 * Returns false only when there is no connected client; once one is found the
                 * result is true, and a call that throws one of the caught exceptions also ends in
                 * true because each catch falls through to the return.
                 */
                public synchronized boolean notifyPoweredOn4() {
                    final DelayPowerDownClient barcodeDelayPowerDownClient = client;
                    if(barcodeDelayPowerDownClient!=null&& barcodeDelayPowerDownClient.isConnected()){
                        try{
                            barcodeDelayPowerDownClient.notifyPoweredOn();
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }catch (IOException e){
                            e.printStackTrace();
                            barcodeDelayPowerDownClient.close();
                        }catch (InterruptedException e){
                            if(DebugLog.isEnabled())e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }catch (TimeoutException e){
                            e.printStackTrace();
                        }
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"notifyPoweredOn: ok");
                        return true;
                    }else{
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"notifyPoweredOn:barcodeDelayPowerDownClient==null");
                    }
                    return false;
                }
                /**
                 * Same contract as notifyPoweredOn4, sending the powered-down notice on method id
                 * 3.
                 */
                public synchronized boolean notifyPoweredDown4() {
                    final DelayPowerDownClient barcodeDelayPowerDownClient = client;
                    if(barcodeDelayPowerDownClient!=null&& barcodeDelayPowerDownClient.isConnected()){
                        try{
                            barcodeDelayPowerDownClient.notifyPoweredDown();
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }catch (IOException e){
                            e.printStackTrace();
                            barcodeDelayPowerDownClient.close();
                        }catch (InterruptedException e){
                            if(DebugLog.isEnabled())e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }catch (TimeoutException e){
                            e.printStackTrace();
                        }
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"notifyPoweredDown: ok");
                        return true;
                    }else{
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"notifyPoweredDown:barcodeDelayPowerDownClient==null");
                    }
                    return false;
                }
                /**
                 * Same contract as notifyPoweredOn4, asking the service to start its delayed
                 * power-down on method id 4.
                 */
                public synchronized boolean notifyPowerDownDelay4() {
                    final DelayPowerDownClient barcodeDelayPowerDownClient = client;
                    if(barcodeDelayPowerDownClient!=null&& barcodeDelayPowerDownClient.isConnected()){
                        try{
                            barcodeDelayPowerDownClient.notifyPowerDownDelay();
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }catch (IOException e){
                            e.printStackTrace();
                            barcodeDelayPowerDownClient.close();
                        }catch (InterruptedException e){
                            if(DebugLog.isEnabled())e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }catch (TimeoutException e){
                            e.printStackTrace();
                        }
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"notifyPowerDownDelay: ok");
                        return true;
                    }else{
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"notifyPowerDownDelay:barcodeDelayPowerDownClient==null");
                    }
                    return false;
                }
                /**
                 * Same contract as notifyPoweredOn4, cancelling a pending delayed power-down on
                 * method id 5.
                 */
                public synchronized boolean cancelPowerDownDelay() {
                    final DelayPowerDownClient barcodeDelayPowerDownClient = client;
                    if(barcodeDelayPowerDownClient!=null&& barcodeDelayPowerDownClient.isConnected()){
                        try{
                            barcodeDelayPowerDownClient.notifyPowerDownDelayCancel();
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }catch (IOException e){
                            e.printStackTrace();
                            barcodeDelayPowerDownClient.close();
                        }catch (InterruptedException e){
                            if(DebugLog.isEnabled())e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }catch (TimeoutException e){
                            e.printStackTrace();
                        }
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"notifyPowerDownDelayCancel: ok");
                        return true;
                    }else{
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"notifyPowerDownDelayCancel:barcodeDelayPowerDownClient==null");
                    }
                    return false;
                }
                /**
                 * Sends the combined request, method id 6, so the cancel and the power check
                 * travel as one call; returns the service's power state, or null when no client is
                 * connected, the reply is empty or the call failed.
                 */
                public synchronized Boolean cancelDelayAndCheckPowerOn() {
                    final DelayPowerDownClient barcodeDelayPowerDownClient = client;
                    if(barcodeDelayPowerDownClient!=null&& barcodeDelayPowerDownClient.isConnected()){
                        // Stays null if any caught exception occurs, so the caller gets null
                        // rather than a stale value.
                        Boolean poweronFlag = null;
                        try{
                            poweronFlag = barcodeDelayPowerDownClient.cancelDelayAndCheckPowerOn();
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }catch (IOException e){
                            e.printStackTrace();
                            barcodeDelayPowerDownClient.close();
                        }catch (InterruptedException e){
                            if(DebugLog.isEnabled())e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }catch (TimeoutException e){
                            e.printStackTrace();
                        }
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"notifyPowerDownDelayCancelIsPowerOnNotifyPoweredOn:" + poweronFlag);
                        return poweronFlag;
                    }else{
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"notifyPowerDownDelayCancelIsPowerOnNotifyPoweredOn:barcodeDelayPowerDownClient==null");
                    }
                    return null;
                }
                /**
                 * Sends the delay in milliseconds as four bytes and returns the integer the
                 * service replies with, or null when there is no client, no reply data or a failed
                 * call; the meaning of that integer is set by the PowerOperations implementation.
                 */
                public synchronized Integer setPowerDownDelayTimeByMs4(int delayTimeByMs) {
                    final DelayPowerDownClient barcodeDelayPowerDownClient = client;
                    if(barcodeDelayPowerDownClient!=null&& barcodeDelayPowerDownClient.isConnected()){
                        Integer result = null;
                        try{
                            result = barcodeDelayPowerDownClient.setPowerDownDelayTimeByMs(delayTimeByMs);
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }catch (IOException e){
                            e.printStackTrace();
                            barcodeDelayPowerDownClient.close();
                        }catch (InterruptedException e){
                            if(DebugLog.isEnabled())e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }catch (TimeoutException e){
                            e.printStackTrace();
                        }
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"setPowerDownDelayTimeByMs: para:" + delayTimeByMs + " result:" + result);
                        return result;
                    }else{
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"setPowerDownDelayTimeByMs:barcodeDelayPowerDownClient==null");
                    }
                    return null;
                }
                /**
                 * Sends 1 as the caller's version and returns the service's answer decoded as an
                 * integer, or null on the same cases as the other value methods.
                 */
                public synchronized Integer getVersion() {
                    final DelayPowerDownClient barcodeDelayPowerDownClient = client;
                    if(barcodeDelayPowerDownClient!=null&& barcodeDelayPowerDownClient.isConnected()){
                        Integer result = null;
                        try{
                            result = barcodeDelayPowerDownClient.getVersion(1);
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }catch (IOException e){
                            e.printStackTrace();
                            barcodeDelayPowerDownClient.close();
                        }catch (InterruptedException e){
                            if(DebugLog.isEnabled())e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }catch (TimeoutException e){
                            e.printStackTrace();
                        }
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"version:" + result);
                        return result;
                    }else{
                        if(DebugLog.isEnabled())DebugLog.debug(logTag,"version:barcodeDelayPowerDownClient==null");
                    }
                    return null;
                }
                /**
                 * Private so that instances come only from getInstance.
                 */
                private ScannerPowerDownFacade(){
        }
    }

    /**
     * Serving-side API: callers supply PowerOperations, get a server from create, then start and
     * stop it.
     */
    public abstract static class PowerDownServer {
        /**
         * Implemented by the service owner; each method matches one PowerDownMethod id, and a null
         * return from a value method makes the server reply with null.
         */
        public abstract static class PowerOperations{
            public abstract Integer getVersion(Integer version);
            public abstract Boolean isPowerOn();
            public abstract void notifyPoweredOn();
            public abstract void notifyPoweredDown();
            public abstract void notifyPowerDownDelay();
            public abstract void notifyPowerDownDelayCancel();
            public abstract Boolean cancelDelayAndCheckPowerOn();
            public abstract Integer setPowerDownDelayTimeByMs(Integer timeByMs);
        }
        public abstract void stop();
        public abstract void start() throws IOException;
        /**
         * Always returns a DelayPowerDownServer; a null powerOps throws IllegalArgumentException.
         */
        public static PowerDownServer create(PowerOperations powerOps) {
            return new DelayPowerDownServer(powerOps);
        }
    }
    private static class DelayPowerDownServer extends PowerDownServer{
        private static final String logTag="BarcodeDelayPowerDownServerConcreate";
        /**
         * Built during field initialization, before the constructor assigns powerOps; the
         * anonymous callback reads the powerOps field each time a request arrives rather than
         * capturing it now, so it sees the value the constructor sets.
         */
        Lpc.Server server = Lpc.Server.create(powerServiceName, new Lpc.Server.Callback() {
            @Override
            public void onClientLeaving(int seat) {
                if(DebugLog.isEnabled())DebugLog.debug(logTag,"onClientLeaving:"+seat);
            }

            @Override
            public void onNewClientAccepted(int seat) {
                if(DebugLog.isEnabled())DebugLog.debug(logTag,"onNewClientAccepted:"+seat);
            }

            // Dispatches a remote call to the power operations by its method id
            @Override
            public byte[] onRequest(int seat, int method, byte[] paras) {
                // An id with no PowerDownMethod gets a null reply without touching powerOps.
                final PowerDownMethod powerDownMethod = PowerDownMethod.fromMethodId(method);
                if(powerDownMethod == null)
                    return null;
                switch (powerDownMethod){
                    case version:{
                        // A null parameter is passed on as null; otherwise the bytes are decoded
                        // with ByteUtils.toUnsignedInt. Example: the facade's getVersion sends 1
                        // as four bytes, which arrives here as Integer 1, and the returned version
                        // goes back as four bytes.
                        final Integer version = powerOps.getVersion(paras==null?null:Integer.valueOf(ByteUtils.toUnsignedInt(paras)));
                        if(version==null)return null;
                        return ByteUtils.toBytesBigEndian(version,4);
                    }
                    case isPowerOn:{
                        final Boolean powerOn = powerOps.isPowerOn();
                        if(powerOn==null)return null;
                        // Booleans travel as one byte: true as {1}, false as a single zero byte
                        // and null as a null reply; the client decodes them with result[0]!=0.
                        return powerOn?new byte[]{1}:new byte[1];
                    }
                    case notifyPoweredOn:{
                        powerOps.notifyPoweredOn();
                        return null;
                    }
                    case notifyPoweredDown:{
                        powerOps.notifyPoweredDown();
                        return null;
                    }
                    case notifyPowerDownDelay:{
                        powerOps.notifyPowerDownDelay();
                        return null;
                    }
                    case notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn:{
                        final Boolean powerOn = powerOps.cancelDelayAndCheckPowerOn();
                        if(powerOn==null)return null;
                        return powerOn?new byte[]{1}:new byte[1];
                    }
                    case notifyPowerDownDelayCancel:{
                        powerOps.notifyPowerDownDelayCancel();
                        return null;
                    }
                    case setPowerDownDelayTimeByMs:{
                        // Same four-byte decode as version; the operation's Integer answer goes
                        // back as four bytes, or as null.
                        final Integer result = powerOps.setPowerDownDelayTimeByMs(paras==null?null:Integer.valueOf(ByteUtils.toUnsignedInt(paras)));
                        if(result==null)return null;
                        return ByteUtils.toBytesBigEndian(result,4);
                    }
                    default:
                        return null;
                }
            }
        });
        private final PowerOperations powerOps;
        DelayPowerDownServer(PowerOperations powerOps){
            if(powerOps==null)throw new IllegalArgumentException();
            this.powerOps=powerOps;
        }
        @Override
        public void stop(){
            // Stopping a server that is not started does nothing, so stop can be called more than
            // once.
            if(server.isStarted())
                server.stop();
        }
        @Override
        public  void start() throws IOException{
            // Starting while already started, or before the Lpc server reports ready, throws
            // IllegalStateException.
            if(server.isStarted())throw new IllegalStateException();

            if(!server.isReady())throw new IllegalStateException();

            server.start();
        }
    }
    /**
     * Method ids that both sides put on the wire; they are explicit numbers, not ordinal(), so
     * reordering the constants keeps the ids while renumbering one changes which call a request
     * reaches.
     */
    private enum PowerDownMethod{
        version(0),isPowerOn(1),notifyPoweredOn(2),notifyPoweredDown(3),
        notifyPowerDownDelay(4),notifyPowerDownDelayCancel(5),
        notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn(6),setPowerDownDelayTimeByMs(7);
        private PowerDownMethod(int methodId){
            this.methodId=methodId;
        }
        private final int methodId;
        public int getMethodId(){
            return methodId;
        }

        /**
         * Filled once when the enum class initializes, after every constant exists; a duplicate id
         * would leave only the last constant mapped.
         */
        private static final HashMap<Integer,PowerDownMethod> id2Item=new HashMap<Integer,PowerDownMethod>();
        static{
            final PowerDownMethod values[]=PowerDownMethod.values();
            for(PowerDownMethod method:values)
                id2Item.put(method.methodId,method);
        }
        /**
         * Returns null for any id outside 0 to 7.
         */
        private static final PowerDownMethod fromMethodId(int methodId){
            return id2Item.get(methodId);
        }
    }
    /**
     * Calling-side contract; every remote call can throw the four checked exceptions, which the
     * facade methods catch.
     */
    private abstract static class DelayPowerDownClient {
        public abstract Integer setPowerDownDelayTimeByMs(int timeByMs) throws RemoteException, IOException, InterruptedException, TimeoutException;
        public abstract Integer getVersion(int version) throws RemoteException, IOException, InterruptedException, TimeoutException;
        public abstract Boolean isPowerOn()throws RemoteException, IOException, InterruptedException, TimeoutException;
        public abstract void notifyPowerDownDelay()throws RemoteException, IOException, InterruptedException, TimeoutException;
        public abstract void notifyPowerDownDelayCancel()throws RemoteException, IOException, InterruptedException, TimeoutException;
        public abstract Boolean cancelDelayAndCheckPowerOn()throws RemoteException, IOException, InterruptedException, TimeoutException;
        public abstract void notifyPoweredDown()throws RemoteException, IOException, InterruptedException, TimeoutException;
        public abstract void notifyPoweredOn()throws RemoteException, IOException, InterruptedException, TimeoutException;
        public abstract boolean attach();
        public abstract void close();
        public abstract boolean isConnected();
        public static DelayPowerDownClient create() {
            return new DelayPowerDownClientImpl();
        }
    }
    /**
     * Lpc-backed client: each method is synchronized on this object, so one client issues one
     * request at a time, and each call passes TIMEOUT_MS as its timeout.
     */
    private final static class DelayPowerDownClientImpl extends DelayPowerDownClient{
        private static final String logTag="BarcodeDelayPowerDownClientConcreate";
        private static final int TIMEOUT_MS=1000;
        /**
         * The callback answers any request from the server with null, so this side serves nothing;
         * a disconnect is only logged, and the attach thread notices it through isConnected.
         */
        Lpc.Client client = Lpc.Client.create(powerServiceName, new Lpc.Client.Callback() {
            @Override
            public void onDisconnected() {
                if(DebugLog.isEnabled())DebugLog.warn(logTag,"lpcAcmeLcClient:onDisconnected");
            }
            @Override
            public byte[] onRequest(int method, byte[] paras) {
                return null;
            }
        });
        @Override
        public synchronized Integer setPowerDownDelayTimeByMs(int timeByMs) throws RemoteException, IOException, InterruptedException, TimeoutException{
            // Example: a delay of 500 goes out as four bytes, and the server's four-byte answer is
            // decoded back with toUnsignedInt.
            final byte[] result = client.call(PowerDownMethod.setPowerDownDelayTimeByMs.getMethodId(), ByteUtils.toBytesBigEndian(timeByMs,4), TIMEOUT_MS);
            if (result == null){
                return null;
            }
            return ByteUtils.toUnsignedInt(result);
        }
        @Override
        public synchronized Integer getVersion(int version) throws RemoteException, IOException, InterruptedException, TimeoutException{
            final byte[] result = client.call(PowerDownMethod.version.getMethodId(), ByteUtils.toBytesBigEndian(version,4), TIMEOUT_MS);
            if (result == null){
                return null;
            }
            return ByteUtils.toUnsignedInt(result);
        }
        @Override
        public synchronized Boolean isPowerOn()throws RemoteException, IOException, InterruptedException, TimeoutException{
            final byte[] result = client.call(PowerDownMethod.isPowerOn.getMethodId(), null, TIMEOUT_MS);
            if(result==null)
                return null;
            // Only the first byte is read: {1} gives true and {0} gives false.
            return result[0]!=0;
        }
        @Override
        public synchronized void notifyPowerDownDelay()throws RemoteException, IOException, InterruptedException, TimeoutException{client.call(PowerDownMethod.notifyPowerDownDelay.getMethodId(),null,TIMEOUT_MS);}
        @Override
        public synchronized void notifyPowerDownDelayCancel()throws RemoteException, IOException, InterruptedException, TimeoutException{client.call(PowerDownMethod.notifyPowerDownDelayCancel.getMethodId(),null,TIMEOUT_MS);}
        @Override
        public synchronized Boolean cancelDelayAndCheckPowerOn()throws RemoteException, IOException, InterruptedException, TimeoutException{
            final byte[] result = client.call(PowerDownMethod.notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn.getMethodId(), null, TIMEOUT_MS);
            if(result==null)
                return null;
            return result[0]!=0;
        }
        @Override
        public synchronized void notifyPoweredDown()throws RemoteException, IOException, InterruptedException, TimeoutException{client.call(PowerDownMethod.notifyPoweredDown.getMethodId(),null,TIMEOUT_MS);}
        @Override
        public synchronized void notifyPoweredOn()throws RemoteException, IOException, InterruptedException, TimeoutException{client.call(PowerDownMethod.notifyPoweredOn.getMethodId(),null,TIMEOUT_MS);}
        @Override
        public synchronized boolean attach(){
            if(!client.isServerAvailable())
                return false;
            if(client.isConnected())throw new IllegalStateException();
            if(!client.isReady())throw new IllegalStateException();
            return client.connect();
        }
        @Override
        public synchronized void close(){
            // Disconnects only when connected, so closing twice or closing a client that never
            // attached does nothing.
            if(client.isConnected())
                client.disconnect();
        }
        @Override
        public synchronized boolean isConnected(){
            return client.isConnected();
        }
    }
}
