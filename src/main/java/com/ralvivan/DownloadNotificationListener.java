/*
 * Turns okdownload task callbacks into debug log lines and notification requests, while a subclass
 * decides how each notification is shown through showNotification. infoReady records the task's
 * total length, and progress divides the current offset by it, so the percentage reads 0 until
 * infoReady has run. taskEnd maps the end cause to a notification id and, on error, deletes the
 * downloaded file after notifying. The block-level callbacks do nothing.
 */
package com.ralvivan;

import android.util.Log;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class DownloadNotificationListener extends DownloadListener4WithSpeed {
    private String label;
    /**
     * Total size in bytes taken from the breakpoint info; it stays zero until infoReady runs, and
     * the percentage calculation checks for that.
     */
    private int totalLength;

    public DownloadNotificationListener(String label) {
        this.label = label;
    }

    private static final String TAG = "NotificationActivity";

    @Override
    public void taskStart(@androidx.annotation.NonNull DownloadTask task) {
        Log.d(TAG, "taskStart开始下载");
    }

    @Override
    public void connectStart(@androidx.annotation.NonNull DownloadTask task, int blockCount, @androidx.annotation.NonNull Map<String, List<String>> requestHeaderFields) {
        Log.d(TAG, "connectStart正在连接服务器,文件大小"+blockCount+"字节");
    }

    @Override
    public void connectEnd(@androidx.annotation.NonNull DownloadTask task, int blockCount, int connectedBlockNum, @androidx.annotation.NonNull Map<String, List<String>> requestHeaderFields) {
        Log.d(TAG, "connectStart正在连接服务器,文件大小"+blockCount+"字节");

    }

    @Override
    public void infoReady(@androidx.annotation.NonNull DownloadTask task, @androidx.annotation.NonNull BreakpointInfo info, boolean fromBreakpoint, @androidx.annotation.NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
        Log.d(TAG, "infoReady "+info+" "+fromBreakpoint);
        // Stored for later progress callbacks, which compute the percentage against this value.
        this.totalLength = (int) info.getTotalLength();
    }

    /**
     * Per-block progress is ignored, so only whole-task progress updates the notification.
     */
    @Override
    public void progressBlock(@androidx.annotation.NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @androidx.annotation.NonNull SpeedCalculator info) {
    }

    @Override
    public void blockEnd(@androidx.annotation.NonNull DownloadTask task, int blockIndex, BlockInfo info, @androidx.annotation.NonNull SpeedCalculator blockSpeed) {
    }

    @Override
    public void progress(@androidx.annotation.NonNull DownloadTask task, long currentOffset, @androidx.annotation.NonNull SpeedCalculator info) {
        Log.d(TAG, "progress " + currentOffset+"当前速率："+info.speed());
        // Progress is computed with long arithmetic before dividing by the stored total length,
        // e.g. 512 * 100 / 2048 gives 25 %. A total length not yet known (zero or less) shows 0 %.
        long percent = totalLength > 0 ? currentOffset * 100 / totalLength : 0;
        // The same id is sent on every progress call, so a subclass can treat these calls as
        // updates to one notification.
        showNotification(36,task.getFile(),task.getFilename()+"已下载："+percent+" %");
    }

    // 显示结束之类的
    @Override
    public void taskEnd(@androidx.annotation.NonNull DownloadTask task, @androidx.annotation.NonNull EndCause
                          cause, @androidx.annotation.Nullable
                                  Exception realCause, @androidx.annotation.NonNull SpeedCalculator model) {

        Log.d(TAG, "task cause is " + cause.name());
        // Only ERROR, COMPLETED and PRE_ALLOCATE_FAILED reach showNotification; every other cause
        // is just logged above.
        switch (cause) {
            case ERROR:
                //异常
                showNotification(32, task.getFile(), "");
                // Deletion comes after the notification so the subclass still receives the file;
                // the null check skips tasks with no resolved file.
                if (task.getFile() != null) task.getFile().delete();
                break;
            case COMPLETED:
                Log.d(TAG, "taskEnd 下载完成" + model.speed());
                File file = task.getFile();
                // The message is the value of task.getFilename() followed by the completion text.
                showNotification(34, task.getFile(), task.getFilename()+"下载完成" );
                break;
            case PRE_ALLOCATE_FAILED:
                showNotification(35, task.getFile(), "");
                break;
            default:
                break;
        }
    }

     private static boolean isMd5Match(File filename, String md5Value) {
        return md5Value.equalsIgnoreCase(com.blankj.utilcode.util.FileUtils.getFileMD5ToString(filename));
    }

    // id: 32 error, 34 completed, 35 pre-allocation failed, 36 progress
    protected abstract void showNotification(int id, @androidx.annotation.Nullable File file, String msg);
}
