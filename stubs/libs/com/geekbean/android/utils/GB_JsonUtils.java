// Stands in for the GeekBean Android library class GB_JsonUtils.
package com.geekbean.android.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Maps JSON to beans with Gson (fields named as the keys); null when the text or key does not fit. */
public class GB_JsonUtils {

    private static final Gson GSON = new Gson();

    public static JSONObject getJSONObjectByJSONString(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        return new JSONObject(json);
    }

    public static <T> T getBean(String json, Class<T> cls) {
        return fromJson(element(json, null), cls);
    }

    /** The bean under key of the JSON object. */
    public static <T> T getBean(String json, String key, Class<T> cls) {
        return fromJson(element(json, key), cls);
    }

    public static <T> List<T> getBeanList(String json, Class<T> cls) {
        return fromJson(element(json, null), TypeToken.getParameterized(List.class, cls));
    }

    /** The list under key of the JSON object. */
    public static <T> List<T> getBeanList(String json, String key, Class<T> cls) {
        return fromJson(element(json, key), TypeToken.getParameterized(List.class, cls));
    }

    private static JsonElement element(String json, String key) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(json);
            if (key != null) {
                e = e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
            }
            return e == null || e.isJsonNull() ? null : e;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T fromJson(JsonElement e, Object type) {
        if (e == null) {
            return null;
        }
        try {
            return type instanceof Class ? GSON.fromJson(e, (Class<T>) type) : GSON.fromJson(e, (TypeToken<T>) type);
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
