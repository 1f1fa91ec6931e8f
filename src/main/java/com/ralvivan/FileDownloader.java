/*
 * Streams one HTTP GET into a file while feeding every chunk to an MD5 digest and reporting
 * progress through an RxJava emitter. The outcome is a boolean, with problems logged rather than
 * thrown. The digest is compared only after the whole file is written, and a mismatch deletes the
 * file.
 */
package com.ralvivan;

import com.ralvivan.support.util.ByteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import io.reactivex.ObservableEmitter;

/**
 * Downloads one file over HTTP for the update check.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";

    /**
     * Fetches url into dir/fileName (GET), telling the emitter "fileName n%" as the percentage
     * grows. With an md5 given (hex), a file whose MD5 differs is deleted.
     *
     * @return true when the whole file is there (and matches the md5)
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean download(String url, String dir, String fileName, String md5, ObservableEmitter emitter) {
        File file = new File(dir, fileName);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Only the read timeout is set; a stalled transfer fails with an IOException after 15
            // s without data and returns false.
            conn.setReadTimeout(15 * 1000);
            try {
                // Any status other than 200, redirects included, returns false before a file is
                // created.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.warn(TAG, url + ": HTTP " + conn.getResponseCode());
                    return false;
                }
                // getContentLength returns -1 when the server sends no length, which turns off the
                // percentage below.
                long total = conn.getContentLength();
                // The directory is created on demand; mkdirs also succeeds quietly when it already
                // exists.
                file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[4096];
                    long sum = 0;
                    long shown = -1;
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        digest.update(buf, 0, len);
                        sum += len;
                        // For example total 8192: the first 4096-byte read gives 4096*100/8192 =
                        // 50, the second 100; with no known total the value stays -1.
                        long percent = total > 0 ? sum * 100 / total : -1;
                        // Each percentage is sent once, when it goes up; with no known length
                        // percent is -1 and never beats the starting -1, so nothing is sent.
                        if (percent > shown) {
                            shown = percent;
                            emitter.onNext(fileName + " " + percent + "%");
                        }
                    }
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.warn(TAG, url + ": " + e);
            return false;
        }
        // A null or empty md5 skips the check; spaces are stripped from the digest's hex so it
        // compares with the plain hex md5, ignoring case.
        if (md5 != null && !md5.isEmpty()
                && !md5.equalsIgnoreCase(ByteUtils.toHexString(digest.digest()).replace(" ", ""))) {
            Logger.warn(TAG, fileName + ": MD5 differs from " + md5);
            file.delete();
            return false;
        }
        return true;
    }
}
