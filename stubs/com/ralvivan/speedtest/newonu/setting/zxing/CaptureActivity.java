// Stand-in for the barcode scanner's camera screen (the SN label scan of the factory setting): no
// camera here, it returns what the label would read.
package com.ralvivan.speedtest.newonu.setting.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finishes at once with RESULT_OK and the extras "oui" and "sn": those it is given, else the
 * settings capture.oui and capture.sn (System properties; empty by default).
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent given = getIntent();
        setResult(RESULT_OK, new Intent()
                .putExtra("oui", given.hasExtra("oui") ? given.getStringExtra("oui") : System.getProperty("capture.oui", ""))
                .putExtra("sn", given.hasExtra("sn") ? given.getStringExtra("sn") : System.getProperty("capture.sn", "")));
        finish();
    }

    /**
     * There is no camera preview to restart here.
     */
    public void restartPreviewAfterDelay(long delayMs) {
    }
}
