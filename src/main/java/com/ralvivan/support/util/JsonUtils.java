/*
 * Wraps Gson and org.json to convert objects to and from JSON text; org.json only checks whether
 * text is an object or an array before Gson parses it. The parsing methods return null instead of
 * throwing when that check fails. The map helpers turn an object into a flat string map or a
 * generic map by way of its JSON form, and toKeyValues turns a string map into a list of KeyValue
 * pairs.
 */
package com.ralvivan.support.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * This shared instance is used by toStringMap and toObjectMap. The other converters build a
     * new Gson on each call.
     */
    public static final Gson gson = new Gson();

    public static String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    public static <T> T fromJson(String jsonString, Class<T> classOfT) {
        // Text that is null, empty or not a JSON object gives null, and so does a JSON array.
        if (!isJsonObject(jsonString)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(jsonString, classOfT);

    }

    public static <T> List<T> fromJsonArray(String jsonString, Class<T[]> classOfT) {
        if (!isJsonArray(jsonString)) {
            return null;
        }
        Gson gson = new Gson();
        // Arrays.asList returns a fixed-size list backed by the parsed array, so add and remove
        // throw UnsupportedOperationException.
        return Arrays.asList(gson.fromJson(jsonString, (Class<T[]>) classOfT));
    }

    public static <T> ArrayList<T> fromJsonList(String jsonString, Class<T> classOfT) {
        if (!isJsonArray(jsonString)) {
            return null;
        }
        // Each array element is parsed into a JsonObject tree first and then mapped to classOfT,
        // since T's concrete class is known only through classOfT.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(jsonString, type);
        ArrayList<T> arrayList = new ArrayList<T>();
        for (JsonObject jsonObject : jsonObjects) {
            Gson gson = new Gson();
            T t = gson.fromJson(jsonObject, classOfT);
            arrayList.add(t);
        }
        return arrayList;
    }

    public static boolean isJsonObject(String json) {
        // TextUtils.isEmpty is true for both null and zero-length text, so neither reaches the
        // org.json parser.
        if (TextUtils.isEmpty(json)) {
            return false;

        } else {
            try {
                // The parsed object is discarded; the constructor serves only to raise
                // JSONException on text that is not an object.
                new JSONObject(json);
                return true;
            } catch (JSONException e) {
                return false;
            }

        }
    }

    public static boolean isJsonArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;

        } else {
            try {
                new JSONArray(json);
                return true;
            } catch (JSONException e) {
                return false;
            }

        }
    }

    public static class KeyValue {
        public String key;
        public String value;
    }

    /**
     * Converts through a JSON tree into a Map. Primitive values become their string form, and
     * other values become their JSON text.
     */
    public static Map<String, String> toStringMap(Object object) {
        if (object == null) {
            return Collections.emptyMap();
        } else {
            Map<String, String> map = new LinkedHashMap<>();
            // getAsJsonObject throws IllegalStateException when the object serializes to anything
            // other than a JSON object, such as a string or a list. The LinkedHashMap keeps the
            // member order of the tree.
            for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(object).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            return map;
        }
    }

    public static Map<String, Object> toObjectMap(Object object) {
        if (object == null) {
            return Collections.emptyMap();
        } else {
            // Converts through JSON text, using a Gson from createGson. Under Gson's default
            // handling of untyped values, numbers come back as Double, so an int field holding 3
            // becomes 3.0.
            return createGson().fromJson(gson.toJson(object), Map.class);
        }
    }

    public static Gson createGson() {
        // This deserializer applies when a HashMap is requested. It stores each member's
        // JsonElement as-is, without converting it to a Java value.
        Gson gson = new GsonBuilder().registerTypeAdapter(HashMap.class, new JsonDeserializer<HashMap>() {
            @Override
            public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                HashMap<String, Object> treeMap = new HashMap<>();
                JsonObject jsonObject = json.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    treeMap.put(entry.getKey(), entry.getValue());
                }
                return treeMap;
            }
        }).create();
        return gson;
    }

    public static List<KeyValue> toKeyValues(Map<String, String> map) {
        // Entries follow the iteration order of map, which must not be null.
        List<KeyValue> keyValues = new ArrayList<>();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            KeyValue keyValue = new KeyValue();
            keyValue.key = entry.getKey();
            keyValue.value = entry.getValue();
            keyValues.add(keyValue);
        }
        return keyValues;
    }
}
