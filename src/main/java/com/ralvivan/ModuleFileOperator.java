/*
 * Sends file browse and delete requests to the module over the serial link and hands each answer
 * to the caller's callback. init has to run first, because the notify listener it installs on
 * SerialWriter is what reads the shared callback and fileType fields. Each operate call overwrites
 * those fields before it sends, so a newer request takes over any answer still due for an older
 * one. A failed send and a timeout notification both reach the caller as resultRve with code 225.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.GigaMFileOperationApi;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module's capture files over the box link: browse by file type (BrowseFiles, answered with
 * {"availableSize" in KB, "fileNumber", "data":[{"fileName","fileSize" in bytes}]}) and delete by
 * the JSON the caller gives ({"fileType","data":[{"fileName"}],"fileNumber"}; DeleteFiles,
 * answered with 0 done or 1 in byte 8). Answers go to the callback of the last request; none in
 * time gives 225.
 */
public class ModuleFileOperator implements FileOperator {
    private static final String TAG = "ModuleFileOperator";
    /**
     * Answer wait handed to SerialWriter.send for every request.
     */
    private static final long ANSWER_TIMEOUT = 5000;
    /**
     * Index 7 of a request frame holds its command code; notifications are told apart by that same
     * code.
     */
    private static final int BROWSE = FlashLightCommand.BrowseFiles.toBytes()[7];
    private static final int DELETE = FlashLightCommand.DeleteFiles.toBytes()[7];
    /**
     * The byte cast makes this int -31, so only a command passed as a signed byte matches it.
     */
    private static final int TIMEOUT = (byte) 0xE1;

    private GigaMFileOperationApi.FileOperateCallBack callback;
    private int fileType;

    @Override
    public void init() {
        SerialWriter.setNotifyListener(new NotifyListener() {
            @Override
            public void onNotify(int command, int length, int unused, Object frame) {
                // Copied once so the null check and the call below use the same callback even if
                // an operate call replaces it meanwhile.
                GigaMFileOperationApi.FileOperateCallBack cb = callback;
                if (cb == null) {
                    return;
                }
                if (command == BROWSE) {
                    // A browse answer has no status byte, so it is reported as code 0 with the
                    // fileType of the last browse request.
                    cb.browsetRve(0, fileType, FileOperationBase.paramOf((byte[]) frame));
                } else if (command == DELETE && length > 12) {
                    cb.resultRve(((byte[]) frame)[8], null);
                } else if (command == TIMEOUT) {
                    cb.resultRve(225, "模块超时未返回");
                }
            }
        });
    }

    @Override
    public void operateByIndex(int index, GigaMFileOperationApi.FileOperateCallBack callBack) {
        // Stored before sending, so even a fast answer finds this callback and type.
        callback = callBack;
        fileType = index;
        try {
            send(FileOperationBase.paramFrame(FlashLightCommand.BrowseFiles, new JSONObject().put("fileType", index)));
        } catch (JSONException e) {
            Logger.error(TAG, "browse request: " + e);
        }
    }

    @Override
    public void operateByJson(JSONObject jsonObject, GigaMFileOperationApi.FileOperateCallBack callBack) {
        callback = callBack;
        // fileType is left as it is; only browse answers use it.
        send(FileOperationBase.paramFrame(FlashLightCommand.DeleteFiles, jsonObject));
    }

    private void send(byte[] frame) {
        try {
            SerialWriter.send(frame, ANSWER_TIMEOUT);
        } catch (IOException | TimeoutException e) {
            Logger.warn(TAG, "file command not sent: " + e);
            // This is the callback the failing operate call just stored, unless another call has
            // replaced it since.
            if (callback != null) {
                callback.resultRve(225, e.getMessage());
            }
        }
    }
}
