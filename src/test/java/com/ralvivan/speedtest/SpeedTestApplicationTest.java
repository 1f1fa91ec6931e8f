/*
 * Checks, under Robolectric, that the application object started for the test sets up logging. An
 * AppLog line must land in the single file under the external files' BigSpeed_Log folder, and an
 * RxJava error that has nowhere to go must end up in that log instead of escaping.
 */
package com.ralvivan.speedtest;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvivan.AppLog;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestApplicationTest {

    @Test
    public void startSetsUpTheLogFileAndMessageHandlers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SpeedTestApplication);
        AppLog.info("app test line");
        File dir = new File(app.getExternalFilesDir(null), "BigSpeed_Log");
        File[] logs = dir.listFiles();
        assertTrue("no log file in " + dir, logs != null && logs.length == 1);
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // matches() covers the whole text, so the file must hold just this one line: a millisecond
        // timestamp, level I, tag BoxWifi, the message and a newline.
        assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} I/BoxWifi: app test line\n"));
    }

    @Test
    public void anUndeliverableRxErrorIsLoggedNotThrown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Handed straight to RxJavaPlugins with no subscriber; the test passes only if the
        // application's error handling writes the message into the log.
        RxJavaPlugins.onError(new IOException("link closed late"));
        File[] logs = new File(app.getExternalFilesDir(null), "BigSpeed_Log").listFiles();
        // logs[0] assumes the folder already holds the log file written at start.
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("java.io.IOException: link closed late"));
    }
}
