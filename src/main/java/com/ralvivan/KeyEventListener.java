/*
 * Listens for hardware key events that the device delivers as broadcasts, and passes those
 * matching one key code to a Callback. A static table is built once per class load from the device
 * model and maps each supported key code to the broadcast action that carries it. The factory
 * methods look up that action and build a listener whose IntentFilter uses it at the given
 * priority. register and unregister attach the receiver to the Context, optionally on a Handler's
 * thread, and the receiver can stop an ordered broadcast when the callback consumes the key.
 */
package com.ralvivan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.ralvivan.support.util.DebugLog;

import java.nio.channels.IllegalSelectorException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class KeyEventListener implements KeyListener {
    private static final String TAG = "HardKeyListener";
    private static final String ACTION_KEYEVENT = "com.ralvivan.intent.action.broadcast.keyevent";
    private static final String ACTION_KEYEVENT_SCAN = "com.ralvivan.intent.action.broadcast.keyevent.scan";
    private static final String ACTION_KEYEVENT_RFID = "com.ralvivan.intent.action.broadcast.keyevent.rfid";
    /**
     * Only broadcasts whose keyCode extra equals this value reach the callback.
     */
    private final int keyCode;
    /**
     * Set by register and cleared by unregister; isRegistered reports it.
     */
    private boolean registered = false;
    private final Context context;
    private final IntentFilter intentFilter;
    private final Callback listener;
    private final Handler handler;
    /**
     * Maps a key code to its broadcast action; it is filled once by the static block and is
     * read-only afterwards.
     */
    private static final Map<Integer, String> keyActionMap;

    static {
        Map<Integer, String> map = new HashMap<>();
        for (KeyCodes keyType : KeyCodes.values()) {
             // The model is queried for every key type, and the model's group decides which keys
             // get an entry and under which action.
             switch (DeviceControl.getInstance().getModel()) {
                case ST306B:
                case ST307:
                case ST317:
                case ST327:
                    if (keyType.isAvailable()) {
                        // On these models every available key shares the generic key event action.
                        map.put(keyType.getKeycode(), ACTION_KEYEVENT);
                    }
                    break;
                case ST327A:
                case ST327V2:
                case ST327V3:

                case ST327V4:
                    if (keyType.isAvailable()) {
                        // Only Scan and Rfid are mapped here, each to its own action; other
                        // available keys get no entry.
                        switch (keyType) {
                            case Scan:
                                map.put(keyType.getKeycode(), ACTION_KEYEVENT_SCAN);
                                break;
                            case Rfid:
                                map.put(keyType.getKeycode(), ACTION_KEYEVENT_RFID);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case ST327V5:
                case ST327V6:
                    // Only Scan is mapped on these models, so createForKeyCode with the Rfid key
                    // code throws IllegalArgumentException there.
                    if (keyType.isAvailable() && keyType == KeyCodes.Scan) {
                        map.put(keyType.getKeycode(), ACTION_KEYEVENT_SCAN);
                    }
                    break;
                default:
                    // An unlisted model aborts class initialization, so the first use of this
                    // class then fails with ExceptionInInitializerError.
                    throw new IllegalSelectorException();
            }

        }
        keyActionMap = Collections.unmodifiableMap(map);

    }

    private final BroadcastReceiver keyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0 or false, so a broadcast without a keyCode only matches
            // a listener built for key code 0.
            int mKeyCode = intent.getIntExtra("keyCode", 0);
            int action = intent.getIntExtra("action", 0);
            int repeatCount = intent.getIntExtra("repeatCount", 0);
            int metaState = intent.getIntExtra("metaState", 0);
            int flags = intent.getIntExtra("flags", 0);
            boolean canceled = intent.getBooleanExtra("canceled", false);

            if (DebugLog.isEnabled()) {
                DebugLog.d(TAG, "onReceive: Intent:" + "action:" + intent.getAction());
            }

            if (DebugLog.isEnabled()) {
                DebugLog.d(TAG, "onReceive: " + "action:" + action + " keycode:" + mKeyCode + " repeatCount:" + repeatCount + " metaState:" + metaState + " flags:" + flags + " canceled:" + canceled);
            }

            if (KeyEventListener.this.keyCode == mKeyCode) {
                // A true return means the callback consumed the key; aborting is only attempted on
                // ordered broadcasts, where lower-priority receivers then never see it.
                if (listener.onKeyEvent(mKeyCode, action, repeatCount, metaState, flags, canceled)) {
                    if (isOrderedBroadcast()) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.d(TAG, "abortBroadcast");
                        }
                        abortBroadcast();
                    }
                } else {
                    if (DebugLog.isEnabled()) {
                        DebugLog.d(TAG, "no abortBroadcast");
                    }
                }
            }
        }
    };

    private KeyEventListener(Context context, String action, int keyCode, int priority, Callback listener, Handler handler) {
        if (context == null) {
            throw new NullPointerException();
        }
        if (action == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.keyCode = keyCode;
        intentFilter = new IntentFilter(action);
        // Priority orders this receiver among other receivers of the same ordered broadcast, and
        // higher values receive it earlier.
        intentFilter.setPriority(priority);
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public final void unregister() {
        context.unregisterReceiver(keyReceiver);
        registered = false;
    }

    @Override
    public final void register() {
        if (handler != null) {
            // A Handler whose looper thread has died could never run onReceive, so registration is
            // refused with IllegalStateException; a null Handler lets the Context deliver on the
            // main thread.
            if (!handler.getLooper().getThread().isAlive()) {
                throw new IllegalStateException();
            }
        }
        context.registerReceiver(keyReceiver, intentFilter
                , null
                , handler);
        registered = true;
    }

    public static KeyEventListener createForScan(Context context, int priority, Callback listener, Handler handler) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        if (listener == null) {
            throw new IllegalArgumentException();
        }

        // Fails with IllegalStateException when the Scan key is not available on this device,
        // instead of reaching createForKeyCode.
        if (KeyCodes.Scan.isAvailable()) {
            return createForKeyCode(context, KeyCodes.Scan.getKeycode(), priority, listener, handler);
        }else{
            throw new IllegalStateException();
        }
    }

    public static KeyEventListener createForKeyCode(Context context, int keyCode, int priority, Callback listener, Handler handler) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        if (listener == null) {
            throw new IllegalArgumentException();
        }

        // Rejects any key code the model table did not map, so the action passed on from here is
        // never null.
        if (!keyActionMap.containsKey(keyCode)) {
            throw new IllegalArgumentException();
        }

        final String action = keyActionMap.get(keyCode);

        return createWithAction(context, action, keyCode, priority, listener, handler);
    }

    /**
     * This is the only path into the private constructor, so it repeats the argument checks.
     */
    private static KeyEventListener createWithAction(Context context, String action, int keyCode, int priority, Callback listener, Handler handler) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        if (action == null) {
            throw new IllegalArgumentException();
        }

        if (listener == null) {
            throw new IllegalArgumentException();
        }

        return new KeyEventListener(context, action, keyCode, priority, listener, handler);
    }

}
