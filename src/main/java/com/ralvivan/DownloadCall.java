/*
 * Bundles a download's task, breakpoint info and progress store into one immutable value, so all
 * three can be handed on together.
 */
package com.ralvivan;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

/**
 * The output of one download (okdownload's MultiPointOutputStream, which takes the library's own
 * store type): its task, its breakpoint info and the store that records its progress.
 */
public class DownloadCall {
    /**
     * The fields are package-private and final; they are set once in the constructor and read
     * directly within the package.
     */
    final DownloadTask task;
    final BreakpointInfo info;
    final PonDeviceCallback store;

    public DownloadCall(DownloadTask task, BreakpointInfo info, PonDeviceCallback store) {
        this.task = task;
        this.info = info;
        this.store = store;
    }
}
