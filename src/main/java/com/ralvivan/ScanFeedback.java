/*
 * Lazily created singleton that owns one ToneGenerator for the scan confirmation beep.
 */
package com.ralvivan;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The beep that confirms a scan.
 */
public final class ScanFeedback {
    private static ScanFeedback instance;
    /**
     * Volume 80 on ToneGenerator's 0–100 scale, played on the notification stream.
     */
    private final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);

    private ScanFeedback() {
    }

    public static synchronized ScanFeedback getInstance() {
        if (instance == null) {
            instance = new ScanFeedback();
        }
        return instance;
    }

    public void beep() {
        // Returns at once; the tone stops by itself after 150 ms.
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }
}
