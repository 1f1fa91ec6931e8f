/*
 * Times how long each page stays open, buffers the results for upload and, when path tracking is
 * on, records navigation path events. startPage stamps a start time per page name and pushes the
 * name on a stack. endPage removes the stamp, pops the matching top and appends a
 * page_name/duration record to a buffer shared by all instances under LOCK. uploadRecords swaps
 * that buffer out and saves it under the current session id.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralvivan.AnalyticsSdk.AppContextHolder;
import com.ralvivan.AnalyticsSdk.EventDispatcher;
import com.ralvivan.AnalyticsSdk.EventPayloads;
import com.ralvivan.AnalyticsSdk.PathActions;
import com.ralvivan.AnalyticsSdk.PathRecorder;
import com.ralvivan.AnalyticsSdk.PathTracking;
import com.ralvivan.AnalyticsSdk.RecordStore;
import com.ralvivan.AnalyticsSdk.SessionManager;

public class PageTracker {


    /**
     * Static, so records from every tracker instance share one buffer; it is only read or replaced
     * while holding LOCK.
     */
    private static JSONArray pageRecords = new JSONArray();
    private final Map<String, Long> pageStartTimes = new HashMap<String, Long>();
    Stack<String> pageStack = new Stack<String>();

    private static final int PAGE_BATCH_SIZE = 5;

    private static Object LOCK = new Object();

    // 缓存一条页面停留时长数据
    public void endPage(String pageName) {

        if (TextUtils.isEmpty(pageName))
            return;

        // A page ended without a matching start is not timed; it only leaves a PAGE_UNKNOWN path
        // record when the stack is empty.
        if (this.pageStartTimes.containsKey(pageName)) {
            Long startTime = null;
            synchronized (this.pageStartTimes) {
                startTime = this.pageStartTimes.remove(pageName);
            }
            // Another thread may remove the entry between the containsKey check and this removal,
            // so null means the page was already ended.
            if (startTime == null) {
                return;
            }

            if (PathTracking.isEnabled()) {
                if (pageStack.size() > 0) {
                    String name = pageStack.peek();
                    // Pops only when the ended page is on top, so ending pages out of order leaves
                    // the stack as it was.
                    if (pageName.equals(name)) {
                        pageStack.pop();
                    }
                }
            }

            // For example, a page started at 1000 ms and ended at 3500 ms gives a duration of
            // 2500.
            long duration = System.currentTimeMillis() - startTime;
            synchronized (LOCK) {
                try {
                    JSONObject activityInfo = new JSONObject();
                    activityInfo.put("page_name", pageName);
                    activityInfo.put("duration", duration);
                    pageRecords.put(activityInfo);
                    // At five or more buffered records an event is dispatched, but the buffer is
                    // not cleared here; that happens in uploadRecords.
                    if (pageRecords.length() >= PAGE_BATCH_SIZE) {

                        Context context = AppContextHolder.get();
                        if (context != null) {
                            EventDispatcher.dispatch(context, 4099, EventPayloads.create(context), null);
                        }

                    }
                } catch (Throwable t) {
                }
            }

            if (PathTracking.isEnabled() && pageStack.size() != 0) {
                PathRecorder.record(PathActions.PAGE_END, 0, "\\|", new String[]{"@"}, new String[]{pageName}, null, null);
            }

        } else if (PathTracking.isEnabled() && pageStack.size() == 0) {
            PathRecorder.record(PathActions.PAGE_UNKNOWN, 0, "\\|", new String[]{"@"}, new String[]{pageName}, null, null);
        }


    }

    public void startPage(String pageName) {

        if (TextUtils.isEmpty(pageName))
            return;

        // Records leaving the current top page before the new one is pushed; starting the same
        // name again overwrites its earlier start time.
        if (PathTracking.isEnabled() && pageStack.size() != 0) {
            PathRecorder.record(PathActions.PAGE_LEAVE, 0, "\\|", new String[]{"@"}, new String[]{pageStack.peek()}, null, null);
        }

        synchronized (this.pageStartTimes) {
            this.pageStartTimes.put(pageName, System.currentTimeMillis());

            if (PathTracking.isEnabled()) {
                pageStack.push(pageName);

            }
        }

    }

    public void endLatestPage() {
        String currentPage = null;
        synchronized (pageStartTimes) {
            // Picks the entry with the latest start time; on equal times the first entry iterated
            // wins, and an empty map ends nothing.
            Iterator<Map.Entry<String, Long>> it = pageStartTimes.entrySet().iterator();
            long currentTimeStamp = 0L;
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                long timeStamp = entry.getValue().longValue();
                if (timeStamp > currentTimeStamp) {
                    currentTimeStamp = timeStamp;
                    currentPage = entry.getKey();
                }
            }
        }
        if (currentPage != null) {
            endPage(currentPage);
        }
    }

    // 立即上传缓存中的页面数据
    public static void uploadRecords(Context context) {
        try {

            if (context == null) {
                return;
            }

            JSONObject pagetrack = new JSONObject();
            String str = "";
            // Takes the snapshot and installs a fresh array in one locked step, so records added
            // afterwards go to the next upload instead of being lost.
            synchronized (LOCK) {
                str = pageRecords.toString();
                pageRecords = new JSONArray();
            }

            if (str.length() > 0) {
                // Re-parses the snapshot into a new array stored under "__a"; any exception in
                // this method is swallowed.
                pagetrack.put("__a", new JSONArray(str));
                if (pagetrack.length() > 0) {
                    RecordStore.getInstance(context).save(SessionManager.getInstance().getSessionId(), pagetrack,
                            RecordStore.Type.PAGE);
                }
            }


        } catch (Throwable e) {
        }
    }

}
