/*
 * A plain insertion-ordered map. Only toString differs: it delegates to JsonUtils, so printing or
 * concatenating the map gives JSON.
 */
package com.ralvivan;

import com.ralvivan.support.util.JsonUtils;

import java.util.LinkedHashMap;

/**
 * Key/value pairs of a speed-test report (e.g. the tester's identity info of a result), kept in
 * the order they were put; toString() gives them as a JSON object, nested AuthInfo values as
 * nested objects.
 */
public class AuthInfo extends LinkedHashMap<String, Object> {

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
