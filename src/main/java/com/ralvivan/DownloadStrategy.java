/*
 * Holds download-task policy: it builds one DownloadCall per task and breakpoint info, decides
 * whether the output file should be pre-allocated, and deletes an existing file before a fresh
 * download. One InfoStore is made at construction and getStore hands out that same instance.
 * onTaskStart is a hook with an empty body here.
 */
package com.ralvivan;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import java.io.File;
import java.io.IOException;

public class DownloadStrategy {
    private final InfoStore store;

    public DownloadStrategy() {
        store = new InfoStore();
    }

    @NonNull public DownloadCall createCall(
            @NonNull DownloadTask task, @NonNull BreakpointInfo info,
            @NonNull PonDeviceCallback ponDeviceCallback) {
        return new DownloadCall(task, info, ponDeviceCallback);
    }
    public boolean shouldPreAllocate(@NonNull DownloadTask task) {
        // Pre-allocation needs a seekable output stream, so a stream factory without seek support
        // returns false before the task's own setting is read.
        if (!OkDownload.with().outputStreamFactory().supportSeek()) return false;
        // An explicit per-task setting wins; with none set, pre-allocation defaults to true.
        if (task.getSetPreAllocateLength() != null) return task.getSetPreAllocateLength();
        return true;
    }
    public void deleteExistingFile(@NonNull DownloadTask task) throws IOException {
        final File file = task.getFile();
        // A task with no file has nothing to delete, so the method returns quietly; only a failed
        // delete of an existing file throws.
        if (file == null) return;

        if (file.exists()) {
            if (!file.delete()) {
                throw new IOException("Delete file failed!");
            }
        }
    }
    @NonNull public InfoStore getStore() {
        return store;
    }
    public void onTaskStart(@NonNull  DownloadCall downloadCall, @NonNull DownloadTask task) {}
}
