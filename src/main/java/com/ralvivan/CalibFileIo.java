/*
 * Reads and writes calibration text files. An I/O failure gives a default text on read and a log
 * entry on write.
 */
package com.ralvivan;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 校准文件的读写（UTF-8 文本）。
 */
final class CalibFileIo {
    private static final String TAG = "CalibFileIo";

    private CalibFileIo() {
    }

    /**
     * The file's text, or defaultText when it cannot be read.
     */
    static String read(File file, String defaultText) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file gives defaultText.
            return defaultText;
        }
    }

    static void write(File file, String text, boolean append) {
        // append true adds to the end of the file and false replaces it; the writer is closed even
        // when writing fails.
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e(TAG, "write " + file, e);
        }
    }
}
