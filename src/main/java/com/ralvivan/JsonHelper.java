/*
 * Wraps JSONObject.has and logs the name of a missing key.
 */
package com.ralvivan;

import org.json.JSONObject;

/**
 * Checks on the JSON text of module frames.
 */
public class JsonHelper {

    /**
     * True when the object has the key; a missing key is logged.
     */
    public static boolean hasKey(JSONObject json, String key) {
        if (json.has(key)) {
            return true;
        }
        // Logged at debug level under the tag JsonHelper; nothing is thrown.
        Logger.debug("JsonHelper", "未找到key=" + key);
        return false;
    }
}
