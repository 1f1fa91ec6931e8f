/*
 * Drives a phone line through IPhoneInner. initPhone opens the device, resets it and takes it off
 * hook, then starts a background audio capture. unInitPhone stops the capture, puts the line back
 * on hook and closes the device. Dialing sends one key code at a time and reports false on I/O or
 * timeout errors. Capture runs only where DeviceControl reports recording support, and startRecord
 * and stopRecord share its thread and AudioRecord fields.
 */
package com.ralvivan.support.openapi;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.DeviceControl;
import com.ralvivan.IPhoneInner;
import com.ralvivan.PhoneInnerImpl;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeoutException;

public final class StPhone {
    private static final String TAG = "StPhone";

    private Thread recordThread;
    private AudioRecord audioRecord;
    private DeviceControl oper = DeviceControl.getInstance();
    /**
     * Volatile because the recording thread reads this flag while the caller's thread clears it in
     * stopRecord.
     */
    private volatile boolean canRecord = true;
    private IPhoneInner iPhoneInner = new PhoneInnerImpl();
    private final Context context;

    public StPhone(Context context) {
        this.context = context;
    }

    private void startRecord() {
        if (!oper.isRecordSupported()) {
            return;
        }
        Log.d(TAG, "startRecord: ");
        canRecord = true;
        final int inAudioSource = 7;
        int inAudioSampleRate = 44100;
        final int inAudioChannelConfig = AudioFormat.CHANNEL_IN_MONO;
        final int inAudioEncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
        // Source, rate and format are fixed, and the buffer is the platform minimum for 44100 Hz
        // mono 16-bit PCM.
        final int inAudioBufferSize =
                AudioRecord
                        .getMinBufferSize(inAudioSampleRate,
                                inAudioChannelConfig,
                                inAudioEncodingBitRate);
        audioRecord =
                new AudioRecord(inAudioSource, inAudioSampleRate,
                        inAudioChannelConfig,
                        inAudioEncodingBitRate, inAudioBufferSize);

        recordThread =
                new Thread() {
                    @Override
                    public void run() {

                        // The loop reads into a scratch buffer that is overwritten on every pass;
                        // the samples are neither kept nor passed on.
                        final byte[] buffer = new byte[inAudioBufferSize];
                        while (canRecord && !isInterrupted()) {
                            // Recording is started inside the thread on its first pass rather than
                            // before the thread starts.
                            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                                audioRecord.startRecording();
                            }
                            audioRecord.read(buffer, 0, inAudioBufferSize);
                        }
                    }
                };
        recordThread.start();
    }

    private void stopRecord() {
        if (!oper.isRecordSupported()) {
            return;
        }
        Log.d(TAG, "stopRecord: ");
        // The volatile flag and the interrupt end the loop.
        canRecord = false;
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }

        if (audioRecord != null) {
            // The AudioRecord is released and the field cleared, so a second stopRecord without a
            // new startRecord does nothing here.
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    public boolean initPhone() {
        try {
            iPhoneInner.open();
            // Open, reset and off-hook run in that order, with 100 ms waits in between; any
            // exception closes the device and returns false.
            SystemClock.sleep(100);
            iPhoneInner.reset();
            SystemClock.sleep(100);
            iPhoneInner.setOffHook(true);
            // startRecord does nothing when recording is unsupported, so a true result does not
            // mean capture is running.
            startRecord();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "init: ", e);
            if (iPhoneInner != null) {
                iPhoneInner.close();
            }
            return false;
        }
    }

    public void unInitPhone() {
        // Capture stops before the line goes on hook; a failed on-hook attempt is only logged, and
        // the device is still closed.
        stopRecord();
        try {
            if (iPhoneInner.setOffHook(false)) {
                Log.i("test", "断开phone成功");
            }
        } catch (Exception e) {
            Log.e("test", "断开phone失败-->" + e);
        }
        if (iPhoneInner != null) {
            iPhoneInner.close();
        }
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface PhoneKey {
    }

    /**
     * Key codes passed to IPhoneInner.dial: digits 0 to 9 map to 0x07 through 0x10, so KEY_5 is
     * 0x0C, while the hook keys use 500 and 501.
     */
    public static final int KEY_0 = 0x07;
    public static final int KEY_1 = 0x08;

    public static final int KEY_2 = 0x09;
    public static final int KEY_3 = 0x0A;
    public static final int KEY_4 = 0x0B;
    public static final int KEY_5 = 0x0C;
    public static final int KEY_6 = 0x0D;
    public static final int KEY_7 = 0x0E;
    public static final int KEY_8 = 0x0F;
    public static final int KEY_9 = 0x10;
    public static final int KEY_STAR = 0x11;
    public static final int KEY_POUND = 0x12;
    public static final int KEY_ON_HOOK = 500;
    public static final int KEY_OFF_HOOK = 501;


    /**
     * Returns IPhoneInner's result, or false when it throws IOException or TimeoutException; other
     * exceptions propagate.
     */
    public boolean dial(@PhoneKey int key) {
        try {
            return iPhoneInner.dial(key);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return false;
    }

    public interface RingListener {
        public void onStateChange(int state);
    }

    public void setRingListener(RingListener listener) {
        // The listener goes straight to IPhoneInner, which decides when onStateChange fires and
        // what the state values mean.
        iPhoneInner.setRingListener(listener);
    }
}
