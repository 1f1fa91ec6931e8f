/*
 * Gives the module controls a shared registry for their services and the two helpers for module
 * frames. paramFrame wraps a JSON param object as {"param":...} in a command frame, and paramOf
 * takes the text between byte 8 and the last four bytes of a frame and pulls "param" back out.
 */
package com.ralvivan;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the module's static controls (FileOperationHelper, NetworkLayerTestControl): the
 * registry hands out the module's services, and module frames carry JSON as {"param":{...}}.
 */
public class FileOperationBase {
    public static final FileOperationRegistry registry = new FileOperationRegistry();

    public static class FileOperationRegistry {
        /**
         * The module's capture files, reached over the box link.
         */
        public FileOperator getFileOperator() {
            // Every call returns a new ModuleFileOperator; no instance is shared.
            return new ModuleFileOperator();
        }
    }

    /**
     * The command's frame with {"param":param} as its payload.
     */
    public static byte[] paramFrame(FlashLightCommand command, JSONObject param) {
        try {
            // For example param {"fileType":1} becomes the text {"param":{"fileType":1}} as the
            // frame payload.
            return command.buildWithText(new JSONObject().put("param", param).toString());
        } catch (JSONException e) {
            // put only fails for a null key or a number that is not finite, so this is turned into
            // an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The "param" object of a module frame's JSON payload; empty when the frame has none.
     */
    public static JSONObject paramOf(byte[] frame) {
        try {
            // Skips the 8 leading bytes and the 4 trailing bytes of the frame; a frame shorter
            // than 12 bytes makes a negative length and throws IndexOutOfBoundsException.
            JSONObject json = new JSONObject(new String(frame, 8, frame.length - 12, Charset.forName("UTF-8")));
            // A missing "param", a "param" that is not an object, bad JSON or a frame too short
            // all give an empty object, so callers always get a JSONObject.
            return json.optJSONObject("param") != null ? json.getJSONObject("param") : new JSONObject();
        } catch (JSONException | IndexOutOfBoundsException e) {
            return new JSONObject();
        }
    }
}
